/*
 * Stand-in for the Google Play services client library (play-services-location), written for this
 * project: the real library needs the Google Play services app on the device, which no machine here
 * has. It hands on to android.location.LocationManager and holds only what the app calls.
 */
package com.google.android.gms.common.api;

/** A result that is already known: it is handed to the callback as soon as one is set. */
public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
