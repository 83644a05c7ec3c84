/*
 * Runs the flow that creates or re-checks an account of this app's account type, backed by a
 * Google account. onCreate works out the account name and server URL from saved state, intent
 * extras or defaults. onResume then runs one background check of Google Play services and of
 * existing accounts, which leads to an error dialog, finishing, a re-check of an existing account,
 * or asking for an account name. Every chosen name goes through firstAccountCheck, whose
 * background task fetches the current user from the backend and then adds or updates the account.
 * mAccountName, mServerUrl and mInitialCheckDone are shared between these steps and saved across
 * recreation.
 */
package com.pelsania.services.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsania.cloud.pelsania.Pelsania;
import com.pelsania.cloud.pelsania.model.PelsaniaUser;
import com.pelsania.common.display.WaitingFragment;
import com.pelsania.common.log.Log;
import com.pelsania.common.thread.BgTask;
import com.pelsania.common.utils.AccountUtils;
import com.pelsania.common.utils.BundleUtils;
import com.pelsania.services.CloudConstants;
import com.pelsania.services.R;
import com.pelsania.services.utils.PelsaniaAccountUtils;
import com.pelsania.services.utils.PelsaniaApiUtils;
import com.pelsania.services.utils.GooglePlayUtils;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;
import java.util.List;

public class AuthenticatorActivity extends Activity implements AccountSelectionFragment.AccountSelectionCallbacks {
    public static String TAG = Log.tag("AuthenticatorActy");

    public static final String EXTRA_SERVER_URL = "serverUrl";
    public static final String EXTRA_ACCOUNT_NAME = "accountName";
    /**
     * Bundle key that lets a recreated activity skip the startup check in onResume.
     */
    public static final String INITIAL_CHECK_DONE = "_initialCheckDone";
    /**
     * Bundle key for the account name whose recoverable auth error the user is resolving.
     */
    static final String AUTH_EXCEPTION_ACCOUNT_NAME = "_authExceptionAccountName";

    private AccountManager mAccountManager;

    private String mServerUrl;
    /**
     * The name being set up. It is set by onAccountSelected or restored in onCreate, read by the
     * background check, and returned by onDone.
     */
    String mAccountName;
    /**
     * The name the caller passed to open an existing account. Null means a new account is being
     * created.
     */
    String mExtraAccountName;
    boolean mInitialCheckDone;

    /**
     * Both request codes are told apart in onActivityResult.
     */
    static final int AUTH_EXCEPTION_REQUEST_CODE = 2;
    static final int ADD_ACCOUNT_REQUEST_CODE = 3;

    /**
     * Set while the user resolves an auth error. It is cleared when the resolution is cancelled,
     * so later results do not retry.
     */
    String authExceptionAccountName;

    /**
     * Only builds an Account value; nothing checks that the account exists in AccountManager.
     */
    Account getAccount() {
        return getAccount(mAccountName);
    }

    private boolean isCreatingNewAccount() {
        return mExtraAccountName == null;
    }

    private String getAccountType() {
        return PelsaniaAccountUtils.getAccountType(this);
    }

    /**
     * Always uses this app's account type, even when the name came from a Google account.
     */
    Account getAccount(String accountName) {
        return new Account(accountName, getAccountType());
    }

    AccountUtils.ContextAccount getContextAccount() {
        return getContextAccount(mAccountName);
    }

    AccountUtils.ContextAccount getContextAccount(String accountName) {
        return PelsaniaAccountUtils.getContextAccount(this, accountName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crnm_srvc_main_layout);

        WaitingFragment fragment = new WaitingFragment();
        fragment.setMessage(R.string.crnm_srvc_connecting);
        switchFragment(fragment);

        mAccountManager = AccountManager.get(this);
        // Read separately from mAccountName, because mAccountName may also come from saved state.
        mExtraAccountName = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        // Accessing an existing account, or the one picked before the activity was recreated
        mAccountName = BundleUtils.getString(savedInstanceState, getIntent().getExtras(), EXTRA_ACCOUNT_NAME);
        // Read from saved state only, never from the intent.
        authExceptionAccountName = BundleUtils.getString(savedInstanceState, AUTH_EXCEPTION_ACCOUNT_NAME);

        // For an existing account, the server URL stored with that account takes priority over
        // extras and defaults.
        if(mExtraAccountName != null) {
            mServerUrl = PelsaniaAccountUtils.getRootServerUrl(getContextAccount(mExtraAccountName));
        }

        // Otherwise
        if(mServerUrl == null) {
            // Fallback order is saved state, then intent extras, then the app default.
            mServerUrl = BundleUtils.getString(savedInstanceState, getIntent().getExtras(), EXTRA_SERVER_URL);
            if(mServerUrl == null) {
                mServerUrl = getDefaultRootServerUrl();
            }
        }

        Log.i(TAG, "ServerUrl: " + mServerUrl);
        Log.i(TAG, "AccountType: " + getAccountType());

        // Defaults to false, so a fresh launch runs the startup check in onResume.
        mInitialCheckDone = BundleUtils.getBoolean(savedInstanceState, getIntent().getExtras(), INITIAL_CHECK_DONE, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the task starts, so a later onResume does not start a second
        // check.
        if(!mInitialCheckDone) {
            mInitialCheckDone = true;
            (new BgTask() {

                private List<Account> mGoogleAccounts;
                boolean valid = false;
                int accountCount = -1;
                int googlePlayResult = ConnectionResult.SUCCESS;

                @Override
                protected void doInBackground() {
                    googlePlayResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AuthenticatorActivity.this);
                    // If this is false, no accounts are counted and accountCount stays -1.
                    valid = GooglePlayUtils.validOrDebugEmulator(googlePlayResult);
                    if (valid) {
                        // A null result counts as zero accounts.
                        Account[] pelsaniaAccounts = mAccountManager.getAccountsByType(getAccountType());
                        if(pelsaniaAccounts != null) {
                            accountCount = pelsaniaAccounts.length;
                        } else {
                            accountCount = 0;
                        }
                    }

                    // Google accounts are read only when Play services are unusable or no account
                    // of this app's type exists; otherwise mGoogleAccounts stays null.
                    if(!valid || accountCount <= 0) {
                        mGoogleAccounts = readGoogleAccounts();
                    }
                }

                @Override
                protected void onPostExecute() {
                    // The branches are checked in order. For example, with valid services, one
                    // existing account and no account name extra, the one-account-only toast is
                    // shown and the activity finishes.
                    if (!valid) {
                        final Resources res = getResources();
                        Dialog dialog = null;
                        try {
                            dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayResult,
                                    AuthenticatorActivity.this, 0);
                            // A null dialog is treated as a failure, so the catch shows a plain
                            // alert instead.
                            if (dialog == null) {
                                throw new Exception("GooglePlayServiceError");
                            }
                            dialog.show();

                        } catch (Throwable t) {
                            Log.e(TAG, "gms", t);

                            AlertDialog.Builder b = new AlertDialog.Builder(AuthenticatorActivity.this);
                            b.setMessage(res
                                    .getString(R.string.crnm_srvc_error_google_play_not_available));
                            b.setTitle(res.getString(R.string.app_name));
                            b.setCancelable(true);
                            b.setPositiveButton(res.getString(android.R.string.ok), null);
                            dialog = b.create();
                            dialog.show();
                        }

                        // Whichever dialog was shown, dismissing it finishes the activity.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });

                        Log.e(TAG, "Google Play not installed");

                    } else if(accountCount < 0) {

                        finish();

                    } else if(accountCount > 0 && isCreatingNewAccount()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.crnm_srvc_error_one_account_only), Toast.LENGTH_LONG).show();
                        finish();
                    } else if(!isCreatingNewAccount()) {
                        firstAccountCheck();
                    } else if(mAccountName != null) {
                        Log.v(TAG, "Validating " + mAccountName);
                    } else if(!CloudConstants.serverUrlRequireAuth(mServerUrl)) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(AuthenticatorActivity.this);

                        final EditText input = new EditText(AuthenticatorActivity.this);
                        // Pre-filled text the user can edit before confirming.
                        input.setText("test account");
                        input.setSingleLine();

                        alert.setView(input);

                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String accountName = input.getText().toString();
                                onAccountSelected(accountName);
                            }
                        });

                        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                finish();
                            }
                        });

                        alert.show();

                    } else {
                        // Reaching this branch means accountCount was 0, so doInBackground has
                        // already read mGoogleAccounts.
                        AccountSelectionFragment fragment = new AccountSelectionFragment();
                        fragment.initAccounts(mGoogleAccounts, AuthenticatorActivity.this);
                        switchFragment(fragment);
                    }
                }
            }).execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the picked name, the check flag and the pending auth name, so the flow resumes
        // where it was.
        outState.putString(EXTRA_ACCOUNT_NAME, mAccountName);
        outState.putBoolean(INITIAL_CHECK_DONE, mInitialCheckDone);
        outState.putString(AUTH_EXCEPTION_ACCOUNT_NAME, authExceptionAccountName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the set-up account name to the caller in the result intent.
     */
    private void onDone() {
        Intent i = new Intent();
        i.putExtra(EXTRA_ACCOUNT_NAME, mAccountName);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Also reports RESULT_OK, but without the name extra, so the caller gets no account name.
     */
    private void onBack() {
        Intent i = new Intent();
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onAccountSetupFinished() {
        // The creation toast appears only for new accounts; re-checks of an existing account
        // finish silently.
        if( isCreatingNewAccount() ) {
            Toast.makeText(this, getString(R.string.crnm_srvc_info_account_created, mAccountName), Toast.LENGTH_LONG).show();
        }

        onDone();
    }

    /**
     * Stores the name so onActivityResult can retry after the user completes the consent screen.
     */
    private void handleAuthException(String accountName, UserRecoverableAuthException authEx) {
        authExceptionAccountName = accountName;
        startActivityForResult(authEx.getIntent(), AUTH_EXCEPTION_REQUEST_CODE);
    }

    public String getDefaultRootServerUrl() {
        return PelsaniaAccountUtils.getDefaultRootServerUrl(this);
    }

    /**
     * Shows a waiting screen and starts the backend check for mAccountName. It is called after
     * startup, after a selection and after an auth resolution.
     */
    private void firstAccountCheck() {
        WaitingFragment fragment = new WaitingFragment();
        // For this one fixed URL the generic connecting text is shown; any other server URL is
        // displayed as it is.
        if("https://api-backend.example".equals(mServerUrl)) {
            fragment.setMessage(R.string.crnm_srvc_connecting);
        } else {
            fragment.setMessage(mServerUrl);
        }

        switchFragment(fragment);

        (new FirstAccountCheckBgTask()).execute();
    }

    /**
     * Used by the typed-name dialog; wraps the text in an Account of this app's type.
     */
    public void onAccountSelected(String accountName) {
        Account acc = getAccount(accountName);
        onAccountSelected(acc);
    }

    @Override
    public void onAccountSelected(Account account) {
        // Only the name is kept. getContextAccount pairs it with this app's account type, so a
        // selected Google account maps to a same-named account here.
        mAccountName = account.name;

        // If an account with that name already exists, it is returned to the caller without
        // running the backend check.
        if(AccountUtils.accountExists(getContextAccount())) {
            Toast.makeText(this, getString(R.string.crnm_srvc_error_account_already_exists, mAccountName), Toast.LENGTH_LONG).show();
            Intent i = new Intent();
            i.putExtra(EXTRA_ACCOUNT_NAME, mAccountName);
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            firstAccountCheck();
        }
    }

    @Override
    public void onAddAccountSelected() {
        // Opens the system add-account screen; its result comes back under
        // ADD_ACCOUNT_REQUEST_CODE.
        startActivityForResult(new Intent(Settings.ACTION_ADD_ACCOUNT), ADD_ACCOUNT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // The Google accounts are re-read and the list rebuilt whatever the result code, so a
        // newly added account appears.
        if(requestCode == ADD_ACCOUNT_REQUEST_CODE) {
            // Check if google accounts changed
            List<Account> accounts = readGoogleAccounts();
            AccountSelectionFragment fragment = new AccountSelectionFragment();
            fragment.initAccounts(accounts, this);
            switchFragment(fragment);
        } else if(requestCode == AUTH_EXCEPTION_REQUEST_CODE) {
            // A cancelled consent screen ends the activity. On success the check is repeated for
            // mAccountName.
            if (Activity.RESULT_OK != resultCode) {

                authExceptionAccountName = null;
                finish();
            } else if (authExceptionAccountName != null) {
                // Just retry one more time
                firstAccountCheck();
            }
        }
    }

    private void switchFragment(Fragment fragment) {
        // Once the activity is finishing, no fragment transaction is committed.
        if(!isFinishing()) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.parentView, fragment);
            fragmentTransaction.commit();
        }
    }

    private List<Account> readGoogleAccounts() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(CloudConstants.GOOGLE_ACCOUNT_TYPE);
        // Arrays.asList returns a fixed-size list backed by the returned array.
        return Arrays.asList(accounts);
    }

    /**
     * Checks in the background that mAccountName can reach the backend, then records the account
     * and its server URL. The result is kept in fields for onPostExecute.
     */
    class FirstAccountCheckBgTask extends BgTask {
        boolean mOk = false;
        String mUserId;
        UserRecoverableAuthException mUserRecoverableAuthException;

        public FirstAccountCheckBgTask() {
            super("first account check");
        }

        @Override
        protected void doInBackground() {
            try {
                // The client is built for getAccount(), so fetching the "me" user succeeds only if
                // this account can authenticate.
                Pelsania pelsania = PelsaniaApiUtils.createPelsania(AuthenticatorActivity.this, getAccount());
                PelsaniaUser pelsaniaUser = pelsania.user().get("me").execute();
                Log.d(TAG, "Pelsania user id: " + pelsaniaUser.getId());

                AccountUtils.ContextAccount contextAccount = getContextAccount(mAccountName);
                // An existing account only gets its server URL updated. A new one is added with
                // the URL in its user data, and the URL is then written again.
                if(AccountUtils.accountExists(contextAccount)) {
                    Log.d(TAG, "Updating existing account " + contextAccount);
                    PelsaniaAccountUtils.putRootServerUrl(contextAccount, mServerUrl);
                } else {
                    Bundle userData = new Bundle();
                    PelsaniaAccountUtils.putRootServerUrl(userData, mServerUrl);

                    Log.d(TAG, "Adding account: " + contextAccount + " userData " + userData);
                    Log.d(TAG, PelsaniaAccountUtils.toDefaultLogMap(getBaseContext()).toString());

                    AccountUtils.addAccount(contextAccount, userData);

                    Log.d(TAG, "Forcing serverUrl again " + mServerUrl);
                    PelsaniaAccountUtils.putRootServerUrl(contextAccount, mServerUrl);
                }
                Log.d(TAG, PelsaniaAccountUtils.toLogMap(contextAccount).toString());

                // Runs before mOk is set, so an exception here also counts as a failed check.
                Authenticator.initAccountParam(contextAccount.getAccount());
                mOk = true;
            } catch(Exception e) {
                e.printStackTrace();
                // Only a recoverable auth error wrapped as the cause is kept. Any other failure,
                // including one thrown directly without a cause, leads to the generic failure
                // dialog.
                if(e.getCause() instanceof UserRecoverableAuthException) {
                    mUserRecoverableAuthException = (UserRecoverableAuthException) e.getCause();
                }
            }
        }

        @Override
        protected void onPostExecute() {
            // Success finishes setup; a recoverable error opens the consent screen; any other
            // failure shows a dialog that finishes the activity.
            if( mOk ) {
                onAccountSetupFinished();
            } else {
                // No token yet?
                if(mUserRecoverableAuthException != null) {
                    handleAuthException(mAccountName, mUserRecoverableAuthException);
                } else {


                    AlertDialog.Builder bld = new AlertDialog.Builder(AuthenticatorActivity.this);
                    bld.setMessage(R.string.subscription_connection_failed);
                    bld.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    bld.create().show();
                }
            }
        }
    }


}
