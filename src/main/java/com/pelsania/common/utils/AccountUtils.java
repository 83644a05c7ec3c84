/*
 * Wraps Android AccountManager calls for one account paired with a context: a ContextAccount
 * supplies the context for the manager lookup and the account whose existence, creation and
 * user-data strings are handled. The manager is fetched once and kept in a static field that every
 * method uses except findFirstAccount, which looks up its own.
 */
package com.pelsania.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.pelsania.common.log.Log;

public class AccountUtils {

  static String TAG = Log.tag("AccountUtils");
  /**
   * Set on the first getAccountManager call and reused after that, so a context passed in a later
   * call is ignored.
   */
  static AccountManager _accountManager;

  public static int count(Account[] accounts) {
    return accounts == null ? 0 : accounts.length;
  }

  /**
   * Compares the account by equals against every account of its own type, and returns false when
   * no account of that type exists.
   */
  public static boolean accountExists(final ContextAccount caccount) {
    Account[] accounts = getAccountManager(caccount).getAccountsByType(caccount.getType());
    Account account = caccount.getAccount();
    boolean ret = false;
    for (Account a : accounts) {
      if (a.equals(account)) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  public static boolean addAccount(final ContextAccount caccount, Bundle userData) {
    // No password is stored, and the user data bundle is attached at creation.
    boolean ret = getAccountManager(caccount).addAccountExplicitly(caccount.getAccount(), null, userData);
    if (!ret) {
      Log.w(TAG, "fail to create " + caccount + " userData " + userData);
    }
    return ret;
  }

  public static AccountManager getAccountManager(final ContextAccount caccount) {
    if (_accountManager == null) {
      _accountManager = AccountManager.get(caccount.getContext());
    }
    return _accountManager;
  }

  public static String getAccountString(final ContextAccount caccount, final String key) {
    return getAccountManager(caccount).getUserData(caccount.getAccount(), key);
  }

  public static void setAccountString(final ContextAccount caccount, final String key, final String value) {
    getAccountManager(caccount).setUserData(caccount.getAccount(), key, value);
  }

  /**
   * Returns the first account of the type, or null when none exist; the order is whatever
   * AccountManager returns.
   */
  public static Account findFirstAccount(final Context context, final String accountType) {
    AccountManager am = AccountManager.get(context);
    Account[] cronomios = am.getAccountsByType(accountType);
    if (cronomios != null && cronomios.length > 0) {
      return cronomios[0];
    }
    return null;
  }

  public static class ContextAccount {
    final Context context;
    final Account account;

    public ContextAccount(final Context context, final Account account) {
      // Keeping the application context stops the statically cached manager from being tied to a
      // shorter-lived context.
      this.context = context.getApplicationContext();
      this.account = account;
    }

    public Context getContext() {
      return context;
    }

    public Account getAccount() {
      return account;
    }

    public String getType() {
      return account.type;
    }

    public String getName() {
      return account.name;
    }

    @Override
    public String toString() {
      return account.toString();
    }
  }

}
