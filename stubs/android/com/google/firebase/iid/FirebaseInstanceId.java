/*
 * Stand-in for Firebase Instance ID (firebase-iid), written for this project: the real library needs
 * a configured Firebase project and Google Play services, which no machine here has. The id is
 * generated once on the device and kept in the app's SharedPreferences.
 */
package com.google.firebase.iid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /** The application context, set by {@link InitProvider} when the app process starts. */
    private static Context sContext;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A random UUID made on the first call and returned unchanged afterwards. */
    public synchronized String getId() {
        SharedPreferences prefs = sContext.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /**
     * Declared in the manifest; like Firebase's own init provider, it is created before
     * Application.onCreate and hands over the context, so getInstance() needs no argument.
     */
    public static class InitProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            sContext = getContext().getApplicationContext();
            return false;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
