/*
 * Runs the first sign-in: on creation it clears all stored user data and marks the first-launch
 * sequence as unfinished, shows a waiting screen and starts the account activity. A returned
 * account name is tracked through Konotor and used to fetch the current user in the background.
 * Success stores a ClientUser, updates the Konotor user and moves on to FirstParametersActivity; a
 * recoverable auth error starts the recovery screen and restarts sign-in when it returns OK. Any
 * other failure clears the data again and shows FailureFragment, whose continue button restarts
 * the same sequence.
 */
package com.pelsania.cronoapp.firstlaunch;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelsania.cloud.pelsania.Pelsania;
import com.pelsania.cloud.pelsania.model.PelsaniaUser;
import com.pelsania.common.display.WaitingFragment;
import com.pelsania.common.log.Log;
import com.pelsania.common.thread.BgTask;
import com.pelsania.cronoapp.PelsaniaApp;
import com.pelsania.cronoapp.R;
import com.pelsania.cronoapp.WelcomeFragment;
import com.pelsania.cronoapp.konotor.KonoConst;
import com.pelsania.cronoapp.prefs.Prefs;
import com.pelsania.services.authenticator.AuthenticatorActivity;
import com.pelsania.services.utils.PelsaniaApiUtils;
import com.pelsania.sync.SyncTools;
import com.pelsania.sync.provider.PelsaniaDatabase;
import com.pelsania.sync.user.ClientUser;
import com.demach.konotor.Konotor;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/** Activity which starts the authentication sequence before the first synchronization. */
public class FirstAuthenticationActivity extends Activity implements
        WelcomeFragment.WelcomeCallbacks, FailureFragment.FailureCallbacks {

    /** Log tag. */
    public static final String TAG = Log.tag("FirstAuthAvty");
    /** Activated log. */
    public boolean LOGD = Log.isLoggable(TAG, Log.DEBUG);
    /** Result of AuthenticatorActivity. */
    private static final int CREATE_PELSANIA_ACCOUNT_REQUEST_CODE = 1;
    /**
     * Request code for the recovery screen started from a UserRecoverableAuthException.
     */
    private static final int RECOVER_USERINFO_REQUEST_CODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_authentication_layout);
        // Runs before sign-in so each attempt starts with no stored user and the first-launch flag
        // cleared.
        removeAccountsAndPrefs();
        onWelcomeContinue();
    }

    private final void removeAccountsAndPrefs() {
        SyncTools.removeAllUserData(this);
        Prefs.setFirstLaunchSequenceFinished(this, false);
    }

    /** On continue of the welcome screen. */
    @Override
    public void onWelcomeContinue() {
        WaitingFragment fragment = new WaitingFragment();
        fragment.setMessage(-1);
        switchFragment(fragment);
        createNewPelsaniaAccount();
    }

    private final void createNewPelsaniaAccount() {
        Intent intent = new Intent(this, AuthenticatorActivity.class);
        startActivityForResult(intent, CREATE_PELSANIA_ACCOUNT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        // Dispatches on the two request codes; results with any other code are ignored.
        if (requestCode == CREATE_PELSANIA_ACCOUNT_REQUEST_CODE) {
            if (resultCode == RESULT_OK ) {
                String accountName = data.getStringExtra(AuthenticatorActivity.EXTRA_ACCOUNT_NAME);
                // An OK result without an account name ends this activity instead of showing the
                // failure screen.
                if (accountName == null) {
                    finish();
                } else {
                    trackCloudDomainName(accountName);
                    getUserInfo(accountName);
                }
            } else {
                //Something went wrong during the connection
                errorCreationToast(null);
            }
        } else if (requestCode == RECOVER_USERINFO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                createNewPelsaniaAccount();
            } else {
                // The recovery result may carry no intent, so the account name falls back to null.
                String accountName = data != null ? data.getStringExtra(AuthenticatorActivity.EXTRA_ACCOUNT_NAME) : null;
                errorCreationToast(accountName);
            }
        }
    }

    private final void getUserInfo(final String accountName) {
        BgTask task = new BgTask() {
            final Context context = FirstAuthenticationActivity.this;
            PelsaniaUser mUser;
            UserRecoverableAuthException mAuthException;

            @Override
            protected void doInBackground() {
                Pelsania pelsania = PelsaniaApiUtils.createPelsania(context, accountName);
                try {
                    // Asks for the "me" user; an IOException whose cause is a
                    // UserRecoverableAuthException is kept for onPostExecute, while any other
                    // failure leaves both fields null.
                    mUser = pelsania.user().get("me").execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    //Try to recover from AuthException
                    if (e.getCause() instanceof UserRecoverableAuthException) {
                        mAuthException = (UserRecoverableAuthException) e.getCause();
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                // Runs after doInBackground and decides from the fields it set: user found,
                // recoverable auth error, or failure.
                if (mUser != null) {
                    FirstAuthenticationActivity.this.onConnectionSuccess(accountName, mUser);
                } else if (mAuthException != null) {
                    //Try to recover from error (user interaction needed)
                    handleAuthException(RECOVER_USERINFO_REQUEST_CODE, mAuthException, accountName);
                } else {
                    //Failed to do it --> show the failure screen
                    FirstAuthenticationActivity.this.errorCreationToast(accountName);
                }

            }
        };
        task.execute();
    }

    private void handleAuthException(int reqCode, UserRecoverableAuthException e, String accountName) {
        Log.w(TAG, "handleAuthException reqCode=" + reqCode + ", account=" + accountName + ", exception=" + e);
        try {
            // The result of this screen comes back to onActivityResult under reqCode.
            startActivityForResult(e.getIntent(), reqCode);
        } catch (ActivityNotFoundException activityException) {
            activityException.printStackTrace();
        }
    }

    private final void errorCreationToast(String accountName) {
        // Clears data before the failure screen, so a retry begins from the same empty state as
        // onCreate.
        removeAccountsAndPrefs();
        FailureFragment fragment = new FailureFragment();
        // A null sync result makes FailureFragment build its fixed message.
        fragment.init(this, null);
        switchFragment(fragment);
    }

    /** On continue of the failure screen. */
    @Override
    public void onFailureSelected() {
        WaitingFragment fragment = new WaitingFragment();
        fragment.setMessage(-1);
        switchFragment(fragment);
        createNewPelsaniaAccount();
    }

    private final void saveAccount(String accountName, PelsaniaUser user) {
        // Stored with the current database version; the fetched user is not written here.
        ClientUser clientUser = new ClientUser(accountName, PelsaniaDatabase.DB_VERSION);
        clientUser.insertInDatabase(getContentResolver(), true);
    }

    private final void launchCategorySelectionActivity() {
        Intent intent = new Intent(getApplicationContext(), FirstParametersActivity.class);
        startActivity(intent);
        // Finishing removes this activity, so back does not return to the sign-in flow.
        finish();
    }

    private void onConnectionSuccess(String accountName, PelsaniaUser retrievedUser) {
        Log.i(TAG, "onConnectionSuccess account=" + accountName + ", user=" + retrievedUser);
        saveAccount(accountName, retrievedUser);
        PelsaniaApp.updateKonotorUser(this, accountName);
        launchCategorySelectionActivity();
    }

    /** Switch the current fragment by another one. */
    private void switchFragment(Fragment newFragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replaces whatever fragment is in parentView, so only one of waiting or failure screens
        // is shown at a time.
        transaction.replace(R.id.parentView, newFragment);
        transaction.commit();
    }

    private void trackCloudDomainName(String accountName) {
        Konotor konotor = Konotor.getInstance(getApplicationContext());
        int index = accountName.indexOf("@");
        if (index >= 0) {
            // The value runs from the @ sign to the end, @ included; a name without @ sends no
            // metadata and no update.
            String domainName = accountName.substring(index, accountName.length());
            konotor.withUserMeta(KonoConst.CLOUD_DOMAIN_NAME, domainName);
            konotor.withUserMeta(KonoConst.CLOUD_LOGGED, "false");
            konotor.update();
        }
    }

}
