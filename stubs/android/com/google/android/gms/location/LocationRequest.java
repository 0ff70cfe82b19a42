/*
 * Stand-in for the Google Play services client library (play-services-location), written for this
 * project: the real library needs the Google Play services app on the device, which no machine here
 * has. It hands on to android.location.LocationManager and holds only what the app calls.
 */
package com.google.android.gms.location;

/**
 * How often to deliver fixes. Only the interval is passed on to LocationManager: every request uses
 * the GPS and network providers, and LocationManager has no fastest interval.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** Milliseconds; one hour until set, as in the real library. */
    long mInterval = 60 * 60 * 1000;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** Requests never expire. */
    public long getExpirationTime() {
        return Long.MAX_VALUE;
    }
}
