/*
 * Sends the OTP login requests as JSON POSTs through LannovelNetworkRequest. Generate and resend
 * both go to AppUrls.GENERATE_OTP, and verify goes to AppUrls.TMS_LOGIN. The headers are built
 * once, on first use, and the same map is passed to every later request. Each call overwrites
 * mCurrentRequest, so cancel reaches only the most recent request.
 */
package com.lannovel.tms.framework.network;

import android.content.Context;

import com.android.volley.Request;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;

import java.util.HashMap;
import java.util.Map;

public class TMSOTPLoginApiManager implements TMSApiManager {
    /**
     * Null until the first call; after that it is one shared instance, so any change to it affects
     * all later requests.
     */
    protected Map<String, String> headers;
    /**
     * Holds only the latest request of any of the three kinds; earlier ones are no longer
     * reachable from here.
     */
    protected LannovelNetworkRequest mCurrentRequest;

    @Override
    public void callGenerateApi(final Context activitycontext, final Map params, final Class responseClass, final LannovelNetworkRequest.Callback callback) {
        if (headers == null) {
            setDefaultHeader();
        }
        mCurrentRequest = new LannovelNetworkRequest<>(Request.Method.POST, AppUrls.GENERATE_OTP, responseClass,
                headers, params, callback, LannovelNetworkRequest.ContentType.JSON, true);
        mCurrentRequest.setBasicParamsRequired(false).execute();
    }

    @Override
    public void callVerifyApi(final Context activitycontext, final Map params, final Class responseClass, final LannovelNetworkRequest.Callback callback) {
        if (headers == null) {
            setDefaultHeader();
        }
        mCurrentRequest = new LannovelNetworkRequest<>(Request.Method.POST, AppUrls.TMS_LOGIN, responseClass,
                headers, params, callback, LannovelNetworkRequest.ContentType.JSON, true);
        mCurrentRequest.setBasicParamsRequired(false).execute();
    }

    @Override
    public void callResendApi(final Context activitycontext, final Map params, final Class responseClass, final LannovelNetworkRequest.Callback callback) {
        if (headers == null) {
            setDefaultHeader();
        }
        // Resend shares the generate endpoint; the two differ only in the parameters the caller
        // puts in the map.
        mCurrentRequest = new LannovelNetworkRequest<>(Request.Method.POST, AppUrls.GENERATE_OTP, responseClass,
                headers, params, callback, LannovelNetworkRequest.ContentType.JSON, true);
        mCurrentRequest.setBasicParamsRequired(false).execute();
    }

    @Override
    public void cancel() {
        // Does nothing before the first call; after it, repeated cancels target the same last
        // request.
        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
        }
    }

    private void setDefaultHeader() {
        headers = new HashMap<>();
        headers.put("X-Lannovel-Client", "falcon-api");
        headers.put("Content-Type", "application/json");
    }
}
