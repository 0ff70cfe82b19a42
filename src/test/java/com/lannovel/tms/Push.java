package com.lannovel.tms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lannovel.tms.framework.fcm.TMSFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The push host: starts the app's messaging service with a new token or with a message's data. */
public final class Push {

    private Push() {
    }

    public static void newToken() {
        start(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN));
    }

    /** Delivers a message (its FCMMessageType code, FCMMetaData JSON and expiry) and returns the screen it started, if any. */
    public static Intent message(int type, String metaData, int expiryTime) {
        start(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", String.valueOf(type))
                .putExtra("metaData", metaData).putExtra("expiryTime", String.valueOf(expiryTime)));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), TMSFirebaseMessagingService.class);
        Robolectric.buildService(TMSFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }
}
