/*
 * Runs TMSNetworkRequest, set up as the app sets it up, against the stub TMS server and checks
 * which listener callback fires. It covers a good login, a refused login with status 401, a GET
 * for the config, and a request made with no network. send() starts a request and polls until the
 * recording Listener reports a callback.
 */
package com.lannovel.tms.ui.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.lannovel.tms.TMS;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.outputdao.AppConfig;
import com.lannovel.tms.model.outputdao.login.AppLoginResponse;
import com.lannovel.tms.model.outputdao.login.OTPLoginResponse;
import com.lannovel.tms.ui.listener.INetworkRequestListener;
import com.lannovel.tms.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The app's request layer, as the app (TMS) sets it up, against the stub TMS server. */
@RunWith(RobolectricTestRunner.class)
public class TMSNetworkRequestTest {

    @Test
    public void answersErrorsAndMissingNetworkReachTheListener() throws Exception {
        TestServer.start();

        // the POST's JSON body arrives as sent: the server finds the driver by it
        Listener ok = send(Request.Method.POST, AppUrls.TMS_LOGIN, login("DRV1001", "ravi@1001"), NetworkRequestCode.LOGIN);
        // The login reply carries the driver's mobile, which shows the server found DRV1001 from
        // the JSON body.
        AppLoginResponse success = new Gson().fromJson(ok.success, OTPLoginResponse.class).getAppLoginResponse();
        assertEquals("9876543210", success.getSuccess().getMobile());
        assertEquals(NetworkRequestCode.LOGIN, ok.requestCode);

        // an error status hands its body to onError, where the app finds the server's message
        Listener refused = send(Request.Method.POST, AppUrls.TMS_LOGIN, login("DRV1001", "wrong"), NetworkRequestCode.LOGIN);
        // The 401 status and the error body both reach onError.
        assertEquals(401, refused.errorCode);
        assertEquals("Invalid login id or password", new Gson().fromJson(refused.error, OTPLoginResponse.class)
                .getAppLoginResponse().getErrors().get(0).getMessage());

        // a GET answers as text, here the config whose settings the app stores
        Listener config = send(Request.Method.GET, AppUrls.GET_CONFIG, new HashMap<String, Object>(), NetworkRequestCode.GET_CONFIG);
        // The config's force_update entry is read from its common_ccm_config array.
        assertEquals("4000", JsonUtils.getValueFromJsonArray("force_update",
                new Gson().fromJson(config.success, AppConfig.class).getCommon_ccm_config()));

        // no network: onInternetFailure with the app's message, nothing sent
        shadowOf((ConnectivityManager) TMS.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Listener offline = send(Request.Method.POST, AppUrls.TMS_LOGIN, login("DRV1001", "ravi@1001"), NetworkRequestCode.LOGIN);
        // No network: the app's message goes to onInternetFailure, and onSuccess is never called.
        assertEquals("No internet connection, please try again", offline.internetFailure);
        assertNull(offline.success);
    }

    private static Map<String, Object> login(String loginId, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("loginId", loginId);
        params.put("password", password);
        // isOtpRequest is sent as the string false, not as a boolean.
        params.put("isOtpRequest", "false");
        return params;
    }

    private static Listener send(int method, String url, Map<String, Object> params, NetworkRequestCode code) throws Exception {
        Listener listener = new Listener();
        new TMSNetworkRequest(method, url, String.class, null, params, true, listener, code).execute();
        // Blocks until any one of the three callbacks has set done.
        TestServer.idleUntil(() -> listener.done);
        return listener;
    }

    /**
     * Records what the request layer returns; each callback sets done last, so the fields it wrote
     * are in place by the time the waiting loop sees done.
     */
    private static class Listener implements INetworkRequestListener {
        /**
         * volatile so the polling loop sees a write made by whichever thread runs the callback.
         */
        volatile boolean done;
        String success;
        String error;
        int errorCode;
        String internetFailure;
        NetworkRequestCode requestCode;

        @Override
        public void onSuccess(String response, NetworkRequestCode code) {
            success = response;
            requestCode = code;
            done = true;
        }

        @Override
        public void onError(int code, String body, NetworkRequestCode requestCode) {
            errorCode = code;
            error = body;
            done = true;
        }

        @Override
        public void onInternetFailure(String message, NetworkRequestCode code) {
            internetFailure = message;
            done = true;
        }
    }
}
