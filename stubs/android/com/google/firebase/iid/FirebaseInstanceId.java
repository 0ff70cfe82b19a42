/*
 * Stand-in for Firebase Instance ID (firebase-iid), written for this project: the real library needs
 * a configured Firebase project and Google Play services, which no machine here has. The id is
 * generated once on the device and kept in the app's SharedPreferences (through the app's context,
 * TMS.getContext()).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannovel.tms.TMS;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A random UUID made on the first call and returned unchanged afterwards. */
    public synchronized String getId() {
        SharedPreferences prefs = TMS.getContext().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
