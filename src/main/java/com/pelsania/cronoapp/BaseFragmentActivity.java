/*
 * Lets an activity share a link on Facebook, logging the user in with publish permission first
 * when needed. onCreate initialises the Facebook SDK and creates one CallbackManager, and
 * onActivityResult forwards every activity result to it, which is how the login and share dialogs
 * deliver their outcomes to the callbacks registered in shareFacebookContent. A per-instance flag
 * records a successful login. Until it is set, a share call starts a login whose success handler
 * sets the flag and calls shareFacebookContent again with the same content, which then opens the
 * share dialog.
 */
package com.pelsania.cronoapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class BaseFragmentActivity extends FragmentActivity
{
    /**
     * Built from the runtime class, so log lines from a subclass carry the subclass's name.
     */
    private final String TAG = getClass().getName();
    private CallbackManager mFacebookCallbackManager;
    /**
     * Starts false in every new instance of the activity, and only the login success callback sets
     * it.
     */
    private boolean mFacebookLoggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before the callback manager or any login or share object is
        // created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mFacebookCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Login and share results come back as activity results, so without this forwarding none
        // of the Facebook callbacks below would run.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void shareFacebookContent(final ShareLinkContent content)
    {
        if (!mFacebookLoggedIn)
        {
            // The callback is registered on the shared LoginManager before login starts, so the
            // result routed through mFacebookCallbackManager reaches it.
            LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                    new FacebookCallback<LoginResult>()
                    {
                        @Override
                        public void onSuccess(LoginResult loginResult)
                        {
                            Log.i(BaseFragmentActivity.this.TAG, "shareFacebookContent logInWithPublishPermissions onSuccess");
                            mFacebookLoggedIn = true;
                            // With the flag now true, this call takes the else branch and opens
                            // the share dialog for the same content captured by the enclosing
                            // call.
                            shareFacebookContent(content);
                        }

                        @Override
                        public void onCancel()
                        {
                            // The flag stays false, so the next share call asks for login again.
                            Log.i(BaseFragmentActivity.this.TAG, "shareFacebookContent logInWithPublishPermissions onCancel");
                            // Nothing to do.
                        }

                        @Override
                        public void onError(FacebookException exception)
                        {
                            Toast.makeText(BaseFragmentActivity.this, R.string.facebook_connect_error, Toast.LENGTH_LONG).show();
                            Log.i(BaseFragmentActivity.this.TAG, "shareFacebookContent logInWithPublishPermissions onError " + exception.toString());
                            exception.printStackTrace();
                            Toast.makeText(BaseFragmentActivity.this, "TODO: fail message", Toast.LENGTH_LONG).show();
                        }
                    });

            // Requests the publish_actions permission; the outcome arrives later through
            // onActivityResult and the callback above.
            LoginManager.getInstance().logInWithPublishPermissions(
                    this,
                    Arrays.asList("publish_actions"));
        }
        else
        {
            // When the dialog cannot show link content, the method returns without sharing and
            // without any message.
            if (ShareDialog.canShow(ShareLinkContent.class))
            {
                ShareDialog shareDialog = new ShareDialog(this);
                // Success and cancel only log; an error shows the facebook_share_error toast and
                // prints the stack trace.
                shareDialog.registerCallback(mFacebookCallbackManager,
                        new FacebookCallback<Sharer.Result>()
                        {
                            @Override
                            public void onSuccess(Sharer.Result result)
                            {
                                Log.i(BaseFragmentActivity.this.TAG, "shareFacebookContent shareDialog onSuccess");
                            }

                            @Override
                            public void onCancel()
                            {
                                Log.i(BaseFragmentActivity.this.TAG, "shareFacebookContent shareDialog onCancel");
                                // Nothing to do.
                            }

                            @Override
                            public void onError(FacebookException e)
                            {
                                Toast.makeText(BaseFragmentActivity.this, R.string.facebook_share_error, Toast.LENGTH_LONG).show();
                                Log.i(BaseFragmentActivity.this.TAG, "shareFacebookContent shareDialog onError " + e.toString());
                                e.printStackTrace();
                            }
                        });

                shareDialog.show(content);

            }
        }
    }
}
