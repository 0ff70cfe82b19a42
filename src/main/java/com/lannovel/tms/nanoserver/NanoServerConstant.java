/*
 * Holds the server's port and the MIME types that NanoServerUtils picks by URL.
 */
package com.lannovel.tms.nanoserver;

/**
 * <p/>
 * <p>Constants used by the nano server</p>
 */
public class NanoServerConstant {
    /**
     * These fields are public static and not final, so code may reassign them at runtime;
     * DemoServer reads port when it is constructed, so a new value affects only servers created
     * later.
     */
    public static int port = 4444;
    // Content type variables
    public static String BB_COD_CONTENT_TYPE = "application/vnd.rim.cod";
    public static String APK_CONTENT_TYPE = "application/vnd.android.package-archive";
    public static String JAD_CONTENT_TYPE = "text/vnd.sun.j2me.app-descriptor";
    public static String JAR_CONTENT_TYPE = "application/java-archive";
    public static String PNG_CONTENT_TYPE = "image/png";
    public static String CSS_CONTENT_TYPE = "text/css";
    public static String JS_CONTENT_TYPE = "application/javascript";
    public static String SIS_CONTENT_TYPE = "application/vnd.symbian.install";
    public static String ZIP_CONTENT_TYPE = "application/zip";
    public static String JSON_CONTENT_TYPE = "application/json";
}
