/*
 * Sends debug messages to Logcat at debug level under the given tag.
 */
package com.lannovel.tms.utils;

import android.util.Log;

public class DebugUtils {

    public static void printLog(String tag, String message) {
        Log.d(tag, message);
    }
}
