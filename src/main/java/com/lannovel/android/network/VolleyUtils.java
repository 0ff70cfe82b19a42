/*
 * Converts between the library's request and response types and Volley's. It maps methods and
 * priorities onto Volley constants, wraps Volley's NetworkResponse into RawResponse and Response
 * objects, and picks the NetworkException subtype for a VolleyError. It also sizes a memory cache
 * from the heap the system grants the app.
 */
package com.lannovel.android.network;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.lannovel.android.network.converter.ResponseBodyConverter;
import com.lannovel.android.network.converter.ToStringResponseBodyConverter;

class VolleyUtils {

    public static int getMethod(Method method) {
        // A null method throws NullPointerException from the switch; a constant not listed falls
        // back to GET.
        switch (method) {
            case GET:
                return com.android.volley.Request.Method.GET;
            case POST:
                return com.android.volley.Request.Method.POST;
            case PUT:
                return com.android.volley.Request.Method.PUT;
            case DELETE:
                return com.android.volley.Request.Method.DELETE;
            case HEAD:
                return com.android.volley.Request.Method.HEAD;
            case OPTIONS:
                return com.android.volley.Request.Method.OPTIONS;
            case TRACE:
                return com.android.volley.Request.Method.TRACE;
            case PATCH:
                return com.android.volley.Request.Method.PATCH;
            default:
                return com.android.volley.Request.Method.GET;
        }
    }

    public static com.android.volley.Request.Priority getPriority(Request.Priority priority) {
        switch (priority) {
            case LOW:
                return com.android.volley.Request.Priority.LOW;
            case MEDIUM:
                // The library's MEDIUM is Volley's NORMAL, which is also the fallback for
                // constants not listed.
                return com.android.volley.Request.Priority.NORMAL;
            case HIGH:
                return com.android.volley.Request.Priority.HIGH;
            case IMMEDIATE:
                return com.android.volley.Request.Priority.IMMEDIATE;
            default:
                return com.android.volley.Request.Priority.NORMAL;
        }
    }

    public static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = getService(context, Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        // The larger limit applies only when the manifest asks for a large heap and the platform
        // has getLargeMemoryClass. For example, a memory class of 64 gives 64*1024*1024/7 =
        // 9586980 bytes.
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(am);
        }
        // Target ~ 1/7 of the available heap
        return (memoryClass * 1024 * 1024) / 7;
    }

    @SuppressWarnings("unchecked")
    static <T> T getService(Context context, String name) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (T) context.getSystemService(name);
    }

    public static String getContentType(NetworkResponse networkResponse) {
        if (networkResponse != null && networkResponse.headers != null) {
            // Looks up the key exactly as written; returns null when there is no response or no
            // header map.
            return networkResponse.headers.get("Content-Type");
        }

        return null;
    }

    public static Response<String> getErrorResponse(NetworkResponse volleyResponse) {
        RawResponse rawResponse = VolleyUtils.getRawResponse(volleyResponse);

        // A converter is attached only when the error carried a non-empty body, so an empty or
        // missing body gets a null converter.
        if (rawResponse.getBody() != null && rawResponse.getBody().length > 0) {
            return new Response<String>(rawResponse, new ToStringResponseBodyConverter());
        }

        return new Response<String>(rawResponse, null);
    }

    public static <T> Response<T> getResponse(NetworkResponse volleyResponse, ResponseBodyConverter<T> converter) {
        RawResponse rawResponse = getRawResponse(volleyResponse);
        return new Response<T>(rawResponse, converter);
    }

    public static RawResponse getRawResponse(NetworkResponse volleyResponse) {
        RawResponse.Builder builder = new RawResponse.Builder();

        // A null response, as on a connection failure, leaves the builder at its defaults instead
        // of failing.
        if (volleyResponse != null) {
            builder.statusCode(volleyResponse.statusCode)
                    .addHeaders(volleyResponse.headers)
                    .body(volleyResponse.data)
                    .contentType(getContentType(volleyResponse));
        }

        return builder.build();
    }

    public static NetworkException getNetworkException(VolleyError error, Response response) {
        // NoConnectionError maps to NoConnectionException; every other VolleyError, such as a
        // timeout or an HTTP error status, becomes a plain NetworkException.
        if (error instanceof NoConnectionError) {
            return new NoConnectionException(response);
        }

        return new NetworkException(response);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class ActivityManagerHoneycomb {

        static int getLargeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }

}
