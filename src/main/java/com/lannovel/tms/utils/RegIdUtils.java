/*
 * Reports this device and its stored fcmId token to the server. The isDeviceRegistered flag
 * decides the route: updateRegId calls deviceRegistration until one registration has succeeded,
 * and only after that sends the token by itself with a PUT. The flag is set only in the
 * registration success callback, so a failed registration is tried again on the next updateRegId
 * call. sendFCMIdToServer is a separate path that posts the token with the user id and reports
 * back through the caller's listener.
 */
package com.lannovel.tms.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lannovel.android.api.LannovelRequest;
import com.lannovel.android.network.Callback;
import com.lannovel.android.network.Method;
import com.lannovel.android.network.NetworkException;
import com.lannovel.android.network.Response;
import com.lannovel.android.network.converter.GsonResponseBodyConverter;
import com.lannovel.tms.TMS;
import com.lannovel.tms.framework.DriverPreference;
import com.lannovel.tms.framework.network.utils.AppUrls;
import com.lannovel.tms.framework.network.utils.LannovelNetworkHelper;
import com.lannovel.tms.framework.network.utils.LannovelNetworkRequest;
import com.lannovel.tms.model.constants.NetworkRequestCode;
import com.lannovel.tms.model.inputdao.Driver;
import com.lannovel.tms.ui.asynctask.TMSNetworkRequest;
import com.lannovel.tms.ui.listener.INetworkRequestListener;

import java.util.HashMap;
import java.util.Map;

public class RegIdUtils {

    /**
     * Does nothing when no fcmId is stored, so in that case the listener is never called.
     */
    public static void sendFCMIdToServer(INetworkRequestListener listener) {

        String fcmId = PreferenceUtils.getString("fcmId", null);
        int version = TMSUtils.getAppVersion();

        if (!TextUtils.isEmpty(fcmId)) {
            String url = AppUrls.UPDATE_FCM;
            // updatedTime is in epoch milliseconds and appVersion is sent as a string, e.g.
            // version 42 becomes "42"; deviceInfo is added only when the stored driver has a
            // non-empty value.
            Map params = new HashMap<>();
            params.put("userId", TMSUtils.getUserID());
            params.put("fcmId", fcmId);
            params.put("updatedTime", System.currentTimeMillis());
            params.put("appVersion", version + "");
            Driver driver = DriverPreference.getDriver();
            if (driver != null && !TextUtils.isEmpty(driver.getDeviceInfo())) {
                params.put("deviceInfo", driver.getDeviceInfo());
            }
            // The response is read as a String, and the caller's listener is passed along with the
            // request code NetworkRequestCode.UPDATE_GCM.
            TMSNetworkRequest networkRequest = new TMSNetworkRequest(Request.Method.POST, url, String.class, null, params, true, listener, NetworkRequestCode.UPDATE_GCM);
            networkRequest.execute();
        }
    }

    public static void deviceRegistration(Context context) {

        // Once a registration has succeeded, this method does nothing.
        boolean isDeviceRegistered = PreferenceUtils.getBoolean("isDeviceRegistered", false);
        if (isDeviceRegistered) {
            return;
        }

        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String model = android.os.Build.MODEL;

        String deviceUId = FirebaseInstanceId.getInstance().getId();

        String operator = tMgr.getNetworkOperatorName();
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Reads the stored token, not one supplied by the caller; the empty default still lets
        // registration go ahead without a token.
        String regId = PreferenceUtils.getString("fcmId", "");

        JsonArray emailsArray = new JsonArray();
        emailsArray.add(TMSUtils.getDemail());

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", "");
        jsonObject.addProperty("deviceUId", deviceUId);
        jsonObject.addProperty("regId", regId);
        jsonObject.addProperty("osVersion", osVersion);
        jsonObject.addProperty("model", model);
        jsonObject.addProperty("operator", operator);
        jsonObject.add("emails", emailsArray);

        Map<String, String> params = new HashMap<>();
        // The JSON body is also passed as the single params entry named body.
        params.put("body", jsonObject.toString());

        Map<String, String> headers = new HashMap<>();
        headers.put("X-LANNOVEL-CLIENT-DEMAIL", TMSUtils.getDemail());
        String viaClient = "TMS";
        headers.put("X-Lannovel-Client", viaClient);
        // Entries put after this putAll replace same-named ones from the QDP header map.
        headers.putAll(LannovelNetworkHelper.getQDPHeader(TMS.getContext()));

        headers.put("X-LANNOVEL-CLIENT-DEMAIL", TMSUtils.getDemail());
        headers.put("Connection", "Keep-Alive");
        headers.put("User-Agent", "LannovelConsumer");
        headers.put("X-LANNOVEL-CLIENT-SIGNATURE", "YOUR_CLIENT_SIGNATURE");
        headers.put("X-LANNOVEL-CLIENT-VERSION", String.valueOf(TMS.APP_VERSION));

        LannovelRequest lannovelRequest = new LannovelRequest.Builder()
                .setMethod(Method.POST)
                .setUrl(AppUrls.REGISTER_DEVICE_API_PATH)
                .addHeaders(headers)
                .setContentType("application/json")             // Content-Type of the body (NOT request).
                .setBody(jsonObject.toString().getBytes())
                .setQDP(true)           // Tells whether request is QDP enabled or not
                .build();

        LannovelNetworkRequest networkRequest = new LannovelNetworkRequest<JsonObject>(Request.Method.POST, AppUrls.REGISTER_DEVICE_API_PATH, JsonObject.class, headers, params, new LannovelNetworkRequest.Callback() {

            @Override
            public void onSuccess(Object response) {
                // Only success marks the device as registered; onError leaves the flag false, so a
                // later updateRegId tries registration again.
                PreferenceUtils.setBoolean("isDeviceRegistered", true);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        }, LannovelNetworkRequest.ContentType.JSON, true);

        networkRequest.execute();
    }

    public static void updateRegId(String regId, Context context) {

        if (TextUtils.isEmpty(regId))
            return;

        // Both guards return silently, so this call does not send a token that arrives before
        // login.
        if (!TMSUtils.isUserLoggedIn())
            return;

        boolean isDeviceRegistered = PreferenceUtils.getBoolean("isDeviceRegistered", false);

        // Until registration succeeds, the call registers instead and returns. Registration sends
        // the stored fcmId, so the regId argument is not used on this path.
        if (!isDeviceRegistered) {
            //if registration has not been successful once
            deviceRegistration(context);
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("regId", regId);

        Map<String, String> headers = new HashMap<>();
        headers.put("X-LANNOVEL-CLIENT-DEMAIL", TMSUtils.getDemail());


        LannovelRequest lannovelRequest = new LannovelRequest.Builder()
                .setMethod(Method.PUT)
                .setUrl(AppUrls.UPDATE_REG_ID_API_PATH)
                .setBody(jsonObject.toString().getBytes())
                .setContentType("application/json")             // Content-Type of the body (NOT request).
                .addHeaders(headers)
                .appendBasicHeaders(true)
                .setQDP(true)
                .build();

        // The reply is parsed into a JsonObject and both outcomes are ignored, so a failed update
        // is neither retried nor reported.
        lannovelRequest.execute(new Callback<JsonObject>() {
                                 @Override
                                 public void onSuccess(Response<JsonObject> response) {

                                 }

                                 @Override
                                 public void onError(NetworkException e) {

                                 }
                             }
                , new GsonResponseBodyConverter(JsonObject.class));
    }


}
