package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's login manager: there is no Facebook sign-in here, so a login
 * succeeds at once with the permissions asked for, through the callback registered last.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Log.i("FacebookLogin", "logged in with " + permissions);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(new HashSet<String>(permissions)));
        }
    }
}
