/*
 * Stand-in for firebase-messaging's RemoteMessage, written for this project (see
 * FirebaseMessagingService here): a message's data as the push host sent it.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
