/*
 * Wraps one HTTP call. The constructor stores the method, URL, response type, headers, params and
 * a result listener. execute() either reports a missing connection straight to the listener or
 * hands everything to LannovelNetworkRequest with a String callback. Each outcome reaches the
 * listener together with the NetworkRequestCode given at construction, so one listener can tell
 * several requests apart. Without a listener, outcomes are at most logged.
 */
package com.lannovel.tms.ui.asynctask;

import android.text.TextUtils;

import com.lannovel.tms.R;
import com.lannovel.tms.TMS;
import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TMSNetworkRequest {

    private static final String TAG = TMSNetworkRequest.class.getSimpleName();

    protected int method;
    protected String url;
    protected Type type;
    protected Map<String, ? extends Object> params;

    protected Map<String, String> headers;
    protected INetworkRequestListener listener;
    /**
     * Passed back with every listener callback so the caller can tell which request answered.
     */
    private NetworkRequestCode apiRequestCode;
    protected boolean isQDP;

    public TMSNetworkRequest(int method, String url, Type type, Map<String, String> headers,
                             Map<String, ? extends Object> params, boolean isQdp,
                             INetworkRequestListener listener, NetworkRequestCode apiRequestCode) {
        this.method = method;
        this.url = url;
        this.type = type;
        this.params = params;
        this.headers = headers;
        this.isQDP=isQdp;
        this.listener = listener;
        this.apiRequestCode = apiRequestCode;

        // Only a null map is replaced by the defaults; a caller's own map is used as given,
        // without the client or JSON content-type entries.
        if (headers == null) {
            setDefaultHeader();
        }
    }

    /**
     * Builds a fresh map rather than adding to one, since it is reached only when no map was
     * supplied.
     */
    private void setDefaultHeader() {
        headers = new HashMap<>();

        headers.put("X-Lannovel-Client", "falcon-api");
        headers.put("Content-Type", "application/json");
    }

    /***
     * Main execute fun calling
     */
    public void execute() {
        // Connectivity is checked before any request is built, so offline calls end here with the
        // localized network error text and neither onSuccess nor onError is reached.
        if (!TMSUtils.isConnectedToInternet()) {
            if (listener != null) {
                listener.onInternetFailure(TMS.getContext().getResources().getString(R.string.network_error), apiRequestCode);
            } else {
                DebugUtils.printLog(TAG, "Listener null ");
            }
        }
        else {
            // The callbacks read listener and apiRequestCode from the enclosing instance when the
            // response arrives.
            LannovelNetworkRequest.Callback callback = new LannovelNetworkRequest.Callback<String>() {

                @Override
                public void onSuccess(String t) {
                    if (listener != null) {
                        listener.onSuccess(t, apiRequestCode);
                    } else {
                        DebugUtils.printLog(TAG, "Success::api:" + apiRequestCode + "||" + t);
                        switch (apiRequestCode) {
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onError(int code, String error) {
                    if (listener != null) {
                        listener.onError(code, error, apiRequestCode);
                    } else {
                        if (!TextUtils.isEmpty(error)) {
                            DebugUtils.printLog(TAG, "onError::api:" + apiRequestCode + "||" + (error != null ? error + "" : "No error"));
                        }
                    }
                }
            };

            // The generic is String, so the listener receives the raw response text; the type
            // field is handed on without being used in this class.
            LannovelNetworkRequest<String> lannovelNetworkRequest = new LannovelNetworkRequest<String>(method, url, type, headers, params, callback,true);
            lannovelNetworkRequest.execute();
        }
    }
}
