package com.lannovel.android.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the one Volley queue of the app. The queue is built by hand on HttpURLConnection
 * (HurlStack) rather than with Volley.newRequestQueue, which needs the legacy Apache HTTP classes;
 * answers are not cached.
 */
public class VolleyManager {

    private static VolleyManager sInstance;

    private final RequestQueue mRequestQueue;

    private VolleyManager() {
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyManager();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
