/*
 * Stand-in for the Google Play services client library (play-services-location), written for this
 * project: the real library needs the Google Play services app on the device, which no machine here
 * has. It hands on to android.location.LocationManager and holds only what the app calls.
 */
package com.google.android.gms.common.api;

/** Receives the result of a {@link PendingResult}. */
public interface ResultCallback<R> {
    void onResult(R result);
}
