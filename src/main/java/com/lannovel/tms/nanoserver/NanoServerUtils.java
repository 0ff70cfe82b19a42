/*
 * Maps a request URL to a MIME type by substring matching.
 */
package com.lannovel.tms.nanoserver;

public class NanoServerUtils {

    private static final String TAG = "NanoServerUtils";

    /**
     * Tests each marker with contains, in this order, and returns the first match, or an empty
     * string when none matches; a null URL throws NullPointerException. Matches can occur anywhere
     * in the URL, so order decides: "/js/booking.js" gets the JavaScript type because ".js" is
     * checked before "booking", and "data.json" also gets the JavaScript type because it contains
     * ".js". The "booking", "fetch" and report markers all give JSON.
     */
    public static String setContentType(String requestUrl) {
        String contentType = "";
        if (requestUrl.contains(".apk")) {
            contentType = NanoServerConstant.APK_CONTENT_TYPE;
        } else if (requestUrl.contains(".jad")) {
            contentType = NanoServerConstant.JAD_CONTENT_TYPE;
        } else if (requestUrl.contains(".jar")) {
            contentType = NanoServerConstant.JAR_CONTENT_TYPE;
        } else if (requestUrl.contains(".cod")) {
            contentType = NanoServerConstant.BB_COD_CONTENT_TYPE;
        } else if (requestUrl.contains(".png")) {
            contentType = NanoServerConstant.PNG_CONTENT_TYPE;
        } else if (requestUrl.contains(".css")) {
            contentType = NanoServerConstant.CSS_CONTENT_TYPE;
        } else if (requestUrl.contains(".js")) {
            contentType = NanoServerConstant.JS_CONTENT_TYPE;
        } else if (requestUrl.contains(".sis")) {
            contentType = NanoServerConstant.SIS_CONTENT_TYPE;
        } else if (requestUrl.contains(".zip")) {
            contentType = NanoServerConstant.ZIP_CONTENT_TYPE;
        } else if (requestUrl.contains("booking")) {
            contentType = NanoServerConstant.JSON_CONTENT_TYPE;
        } else if (requestUrl.contains("fetch")) {
            contentType = NanoServerConstant.JSON_CONTENT_TYPE;
        } else if (requestUrl.contains("lannovel_report")) {
            contentType = NanoServerConstant.JSON_CONTENT_TYPE;
        }
        return contentType;
    }
}
