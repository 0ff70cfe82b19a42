package com.lannovel.android.network;

/**
 * HTTP methods, declared in the order of Volley's Request.Method ints (GET = 0 ... PATCH = 7).
 */
public enum Method {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
}
