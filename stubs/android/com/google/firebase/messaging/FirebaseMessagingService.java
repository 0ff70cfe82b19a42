/*
 * Stand-in for the Firebase Cloud Messaging client (firebase-messaging), written for this project:
 * the real library needs Google Play services and a configured Firebase project, which no machine
 * here has. The push host (a run or a test) starts the app's messaging service with an intent: the
 * action NEW_TOKEN hands the device's token to onNewToken; any other start hands the intent's
 * string extras to onMessageReceived as the message's data. The token is made once on the device
 * and kept in the app's SharedPreferences, like FirebaseInstanceId's id.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(token());
        } else if (intent != null && intent.getExtras() != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : intent.getExtras().keySet()) {
                data.put(key, intent.getStringExtra(key));
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** A random token made on the first call and returned unchanged afterwards. */
    private synchronized String token() {
        SharedPreferences prefs = getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
