package com.lannovel.tms.framework.network.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers that identify the calling app to the servers.
 */
public final class LannovelNetworkHelper {

    private LannovelNetworkHelper() {
    }

    /**
     * The app's package and version code, under the client headers the servers read.
     */
    public static Map<String, String> getQDPHeader(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-LANNOVEL-CLIENT-APP", context.getPackageName());
        try {
            headers.put("X-LANNOVEL-CLIENT-VERSION", String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            headers.put("X-LANNOVEL-CLIENT-VERSION", "0");
        }
        return headers;
    }
}
