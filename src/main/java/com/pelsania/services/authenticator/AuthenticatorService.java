/*
 * Hosts the Authenticator so the system account manager can bind to it. The authenticator is built
 * once in onCreate, and each bind returns its binder.
 */
package com.pelsania.services.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the account authenticator for the system's account manager.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
