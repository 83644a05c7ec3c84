/*
 * Resolves the account type and default server URLs once, from resources and CloudConstants, and
 * caches them in static fields. The other methods build Android accounts of that type and read or
 * write each account's root server URL through AccountUtils. An account passes the checks only
 * when its stored root URL equals the default one. Other helpers remove or find accounts of the
 * type through AccountManager and summarise the first account as a LogMap for logging.
 */
package com.pelsania.services.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.pelsania.common.log.Log;
import com.pelsania.common.utils.AccountUtils;
import com.pelsania.common.utils.LogMapUtils;
import com.pelsania.services.CloudConstants;
import com.pelsania.services.R;

/**
 * This class contains utility methods to manage accounts.
 *
 */
public class PelsaniaAccountUtils {
    static String TAG = Log.tag("CrnmAccountUtils");

    /**
     * Cached on first use; after that the context passed to getAccountType is no longer read, so
     * every later call returns the same value.
     */
    private static String accountType;

    /**
     * Lazily cached like accountType but package-visible; setting one back to null makes the next
     * getter recompute it.
     */
    static String serverUrl;
    static String serverPublicUrl;

    /**
     * Returns the account type configured in the application resources.
     *
     * @return The account type used for Pelsania accounts.
     */
    public static String getAccountType(Context context) {
        if (accountType == null) {
            accountType = context.getString(R.string.crnm_srvc_account_type);
        }
        return accountType;
    }

    /**
     * Returns the default server URL for the Pelsania service matching the account type.
     *
     * @return The default server URL.
     */
    public static String getDefaultRootServerUrl(Context context) {
        if (serverUrl == null) {
            // The account type is resolved first, so the cached URL follows whichever type was
            // cached.
            serverUrl = CloudConstants.getDefaultRootServerUrl(getAccountType(context));
        }
        return serverUrl;
    }

    /**
     * Returns the default public server URL for the Pelsania service matching the account type.
     *
     * @return The default public server URL.
     */
    public static String getDefaultPublicRootServerUrl(Context context) {
        if (serverPublicUrl == null) {
            serverPublicUrl = CloudConstants.getDefaultPublicRootServerUrl(getAccountType(context));
        }
        return serverPublicUrl;
    }

    /**
     * Key under which the root server URL is kept, both in account data through AccountUtils and
     * in Bundles filled by putRootServerUrl.
     */
    private static final String ROOT_SERVER_URL_KEY = "rootServerUrl";

    public static Account getAccount(Context context, String accountName) {
        // Only builds an Account value from the name and configured type; there is no
        // AccountManager lookup, so the account need not exist.
        return new Account(accountName, getAccountType(context));
    }

    public static AccountUtils.ContextAccount getContextAccount(Context context, String accountName) {
        return new AccountUtils.ContextAccount(context, getAccount(context, accountName));
    }

    public static String getRootServerUrl(AccountUtils.ContextAccount account) {
        return AccountUtils.getAccountString(account, ROOT_SERVER_URL_KEY);
    }

    public static boolean checkRootServerUrl(AccountUtils.ContextAccount account) {
        // equals is called on the default URL, so a stored URL that is null compares unequal and
        // the check fails. An account stored with another server root also returns false.
        return getDefaultRootServerUrl(account.getContext()).equals(getRootServerUrl(account));
    }

    public static boolean checkAccount(AccountUtils.ContextAccount account) {
        return checkRootServerUrl(account);
    }

    public static boolean checkAccount(Context context, Account account) {
        return checkRootServerUrl(new AccountUtils.ContextAccount(context, account));
    }

    /**
     * Builds the account from the bare name and the configured type, then applies the same root
     * URL comparison.
     */
    public static boolean checkAccountName(Context context, String name) {
        AccountUtils.ContextAccount account = new AccountUtils.ContextAccount(context, new Account(name, getAccountType(context)));
        return checkAccount(account);
    }

    public static void putRootServerUrl(AccountUtils.ContextAccount account, String serverUrl) {
        AccountUtils.setAccountString(account, ROOT_SERVER_URL_KEY, serverUrl);
    }

    /**
     * A null URL leaves the bundle untouched instead of storing a null entry under the key.
     */
    public static void putRootServerUrl(Bundle bundle, String serverUrl) {
        if (serverUrl != null) {
            bundle.putString(ROOT_SERVER_URL_KEY, serverUrl);
        }
    }

    public static void removeAllAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] pelsaniaAccounts = accountManager.getAccountsByType(getAccountType(context));
        if(pelsaniaAccounts != null) {
            for(Account account: pelsaniaAccounts) {
                // With a null callback and handler, removal is started for each account without
                // waiting for its result.
                accountManager.removeAccount(account, null, null);
            }
        }
    }

    public static AccountUtils.ContextAccount findFirstAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] pelsaniaAccounts = accountManager.getAccountsByType(getAccountType(context));
        // Wraps the account at index 0 of AccountManager's result with the context, or returns
        // null when no account of the configured type exists.
        return (pelsaniaAccounts != null && pelsaniaAccounts.length > 0) ?
                new AccountUtils.ContextAccount(context, pelsaniaAccounts[0]) : null;
    }

    public static LogMapUtils.LogMap toLogMap(AccountUtils.ContextAccount account) {
        LogMapUtils.LogMap lm = new LogMapUtils.LogMap();
        lm.put("account", account.toString());
        // The root URL may be null when none was stored; it goes into the map as it is.
        final String rootUrl = getRootServerUrl(account);
        lm.put("rootUrl", rootUrl);
        return lm;
    }

    public static LogMapUtils.LogMap toDefaultLogMap(Context context) {
        LogMapUtils.LogMap lm = new LogMapUtils.LogMap();
        final String defaultType = getAccountType(context);
        lm.put("type", defaultType);
        final String defaultUrl = getDefaultRootServerUrl(context);
        lm.put("url", defaultUrl);
        return lm;
    }

    /**
     * Starts from the account's own map and adds "type" and "url" only when the defaults differ
     * from the account's values, so a matching account logs just "account" and "rootUrl". With no
     * account an empty map is returned.
     */
    public static LogMapUtils.LogMap toLogMap(Context context) {
        LogMapUtils.LogMap lm;
        AccountUtils.ContextAccount account = findFirstAccount(context);
        if (account != null) {
            lm = toLogMap(account);
            final String defaultType = getAccountType(context);
            if (!defaultType.equals(account.getType())) {
                lm.put("type", defaultType);
            }
            final String defaultUrl = getDefaultRootServerUrl(context);
            final String accountUrl = getRootServerUrl(account);
            // A null stored URL never equals the default, so in that case the default is logged
            // under "url".
            if (!defaultUrl.equals(accountUrl)) {
                lm.put("url", defaultUrl);
            }
        }
        else {
            lm = new LogMapUtils.LogMap();
        }
        return lm;
    }

    public static void dump(Context context) {
        Log.i(TAG, toLogMap(context).toString());
    }
}
