/*
 * Service the system binds to reach the app's account authenticator; the authenticator is made
 * once in onCreate and each bind returns its binder.
 */
package com.lannovel.tms.framework.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds TMSAccountAuthenticator for the app's account type (res/xml/authenticator.xml).
 */
public class TMSAuthenticatorService extends Service {

    private TMSAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new TMSAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
