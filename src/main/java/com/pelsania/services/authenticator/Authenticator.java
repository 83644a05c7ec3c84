/*
 * Implements the account authenticator that the system account manager reaches through
 * AuthenticatorService. Adding an account returns an intent for AuthenticatorActivity that carries
 * the manager's response, so that activity finishes the flow. The other operations throw, return
 * null or report no features. Once an account exists, initAccountParam starts its periodic sync
 * every SYNC_PERIOD seconds, which is hourly.
 */
package com.pelsania.services.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelsania.sync.SyncTools;

/**
 * The authenticator of the Pelsania account type. Adding an account opens AuthenticatorActivity;
 * the account holds no password or token of its own, the cloud calls use the Google account's.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    /** Seconds between two periodic syncs of an account. */
    static final long SYNC_PERIOD = 3600;

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Makes a newly added account syncable and starts its periodic sync.
     */
    public static void initAccountParam(Account account) {
        SyncTools.startPeriodicSync(account, SYNC_PERIOD);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        // The response travels with the intent so the activity can send its result back to whoever
        // called addAccount.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Returning KEY_INTENT rather than an account name tells the account manager to launch
        // that screen for the user.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query answers false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
