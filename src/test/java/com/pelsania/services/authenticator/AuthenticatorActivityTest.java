package com.pelsania.services.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsania.cloud.server.PelsaniaCloudServer;
import com.pelsania.services.CloudConstants;
import com.pelsania.sync.provider.PelsaniaContract;
import com.pelsania.testing.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest {
    /**
     * A fresh server for each test; the account created must store its root URL.
     */
    private PelsaniaCloudServer mServer;
    /**
     * The test application's account manager, read afterwards to see what the activity created.
     */
    private AccountManager mAccounts;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity exists, so its root URL can be compared later;
        // tearDown stops it so the next test gets a new one.
        mServer = CloudStandIn.start();
        mAccounts = AccountManager.get(RuntimeEnvironment.getApplication());
        CloudStandIn.googleAccount("ann@example.org");
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so no server outlives its test.
        mServer.stop();
    }

    private Activity start() throws Exception {
        // setup() drives create, start, postCreate, resume and visible, so the first screen is
        // already shown when the test looks. Only the activity is returned, so no later lifecycle
        // step is driven.
        ActivityController<AuthenticatorActivity> controller = Robolectric.buildActivity(AuthenticatorActivity.class).setup();
        return controller.get();
    }

    @Test
    public void addsAnAccountCheckedOnTheStandInServer() throws Exception {
        final Activity activity = start();
        // The dialog may only appear after background work, so the test polls until Robolectric
        // has recorded one instead of reading it at once.
        CloudStandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("ann@example.org");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CloudStandIn.waitFor(activity::isFinishing);

        Account account = new Account("ann@example.org", "com.pelsania");
        // Exactly one account of type com.pelsania must exist, named as typed in the dialog.
        assertEquals(1, mAccounts.getAccountsByType("com.pelsania").length);
        // The account keeps the root URL of the server the test started, under the user-data key
        // rootServerUrl.
        assertEquals(mServer.getRootUrl(), mAccounts.getUserData(account, "rootServerUrl"));
        assertEquals("Account ann@example.org created", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller is given the new account's name in EXTRA_ACCOUNT_NAME, along with RESULT_OK.
        assertEquals("ann@example.org", shadowOf(activity).getResultIntent().getStringExtra(AuthenticatorActivity.EXTRA_ACCOUNT_NAME));
        // A syncable value of 1 plus automatic sync on the provider's authority mean the new
        // account syncs with no further setup.
        assertEquals(1, ContentResolver.getIsSyncable(account, PelsaniaContract.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, PelsaniaContract.AUTHORITY));
    }

    @Test
    public void aSecondAccountIsRefused() throws Exception {
        // With a Pelsania account already present, the activity finishes without any input, and
        // the toast gives the reason.
        CloudStandIn.pelsaniaAccount("ann@example.org");
        final Activity activity = start();
        CloudStandIn.waitFor(activity::isFinishing);
        assertEquals("Only one Pelsania account is allowed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheAppsOwnServerTheGoogleAccountsAreListed() throws Exception {
        // Pointed at the release server URL, the activity shows a list of Google accounts rather
        // than the dialog; bob is added so the list has two rows.
        CloudStandIn.pointAt(CloudConstants.DEFAULT_RELEASE_ROOT_SERVER_URL);
        CloudStandIn.googleAccount("bob@example.org");
        final Activity activity = start();
        CloudStandIn.waitFor(() -> activity.findViewById(com.pelsania.services.R.id.listView) != null);
        ListView list = (ListView) activity.findViewById(com.pelsania.services.R.id.listView);
        // populateItems lays out the adapter's rows so getChildCount and getChildAt can see them;
        // without it the list has no children.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("ann@example.org", ((TextView) list.getChildAt(0).findViewById(com.pelsania.services.R.id.accountView)).getText().toString());
    }

    @Test
    public void theSystemsAddAccountPathOpensTheActivity() throws Exception {
        // The action used to bind account authenticators; onBind with it returns the service's
        // binder, which is wrapped here as the AIDL interface.
        Intent bind = new Intent("android.accounts.AccountAuthenticator");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind));
        // A one-element array lets the anonymous callback pass the Bundle back. It is read
        // straight after addAccount returns, so the test relies on onResult having run by then.
        final Bundle[] result = new Bundle[1];
        // The account manager of the system is the caller.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Any error the authenticator reports fails the test, with its message.
                throw new AssertionError(errorMessage);
            }
        }, "com.pelsania", null, null, new Bundle());
        // KEY_INTENT holds the intent the account manager would start; its component has to be
        // AuthenticatorActivity.
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
    }
}
