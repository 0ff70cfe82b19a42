package com.lannovel.tms.location;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a destination to the phone's navigation app, by position or by free-text address.
 */
public class LocationHelper {

    public static void openGoogleNavigation(Activity activity, String latitude, String longitude) {
        startNavigation(activity, latitude + "," + longitude);
    }

    public static void openGoogleNavigation(Activity activity, String address) {
        startNavigation(activity, Uri.encode(address));
    }

    private static void startNavigation(Activity activity, String destination) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + destination)));
    }
}
