/*
 * Part of the TMS stub server (a stand-in for the TMS backend written for this project): the
 * login, OTP, FCM id, config and device registration endpoints that TMSLoginActivity,
 * TMSOTPLoginApiManager (driven by TMSMobileVerification) and RegIdUtils call.
 */
package com.lannovel.tms.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovel.tms.stub.TMSStubServer.Request;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import static com.lannovel.tms.stub.TMSStubServer.failure;
import static com.lannovel.tms.stub.TMSStubServer.str;
import static com.lannovel.tms.stub.TMSStubServer.wrap;

class LoginEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LOGIN = "appLoginResponse";
    private static final String GENERATE_OTP = "appGenerateOtpResponse";
    private static final String DEMAIL = "X-LANNOVEL-CLIENT-DEMAIL";

    private final TMSStubServer mServer;

    LoginEndpoints(TMSStubServer server) {
        mServer = server;
        server.route("POST", "/tms/login", this::login);
        server.route("POST", "/tms/otp/generate", this::generateOtp);
        server.route("GET", "/tms/config", this::config);
        server.route("POST", "/tms/driver/fcm", this::updateFcm);
        server.route("POST", "/tms/device/register", this::registerDevice);
        server.route("PUT", "/tms/device/regid", this::updateRegId);
        // The app reads common_ccm_config as a string holding a JSON array; the seed may give the array itself.
        JsonObject config = server.table("config", new JsonObject());
        if (config.has("common_ccm_config") && config.get("common_ccm_config").isJsonArray()) {
            config.addProperty("common_ccm_config", config.get("common_ccm_config").toString());
        }
    }

    /**
     * Password login (isOtpRequest "false": loginId = user id or mobile, password) or OTP login
     * (isOtpRequest "true": loginId = mobile, otpId, otp). A matching OTP is used up.
     */
    private Object login(Request r) {
        requireClient(r, LOGIN);
        String loginId = r.param("loginId");
        JsonObject driver = mServer.driver(loginId);
        if ("true".equals(r.param("isOtpRequest"))) {
            JsonObject otps = mServer.table("otps", new JsonObject());
            String otpId = r.param("otpId");
            JsonObject otp = otpId == null ? null : otps.getAsJsonObject(otpId);
            if (otp == null || !str(otp, "mobile").equals(loginId)) {
                throw failure(401, LOGIN, "OTP_EXPIRED", "OTP has expired, please request a new one");
            }
            if (!str(otp, "code").equals(r.param("otp"))) {
                throw failure(401, LOGIN, "OTP_MISMATCH", "Incorrect OTP");
            }
            otps.remove(otpId);
        } else if (driver != null && !str(driver, "password").equals(r.param("password"))) {
            driver = null;
        }
        if (driver == null) {
            throw failure(401, LOGIN, "INVALID_CREDENTIALS", "Invalid login id or password");
        }
        driver.addProperty("lastLoginTime", System.currentTimeMillis());
        JsonObject success = new JsonObject();
        for (String key : new String[]{"userId", "name", "mobile", "hubId", "driverType", "hubWeightCategory", "lastLoginTime"}) {
            if (driver.has(key)) {
                success.add(key, driver.get(key));
            }
        }
        return wrap(LOGIN, "success", success);
    }

    /** Generates a 4-digit OTP for a driver's (or, for a cash handover, a hub manager's) mobile and sends it by SMS; a resend (with the earlier otpId) voids that one. */
    private Object generateOtp(Request r) {
        requireClient(r, GENERATE_OTP);
        String mobile = r.param("mobile");
        JsonObject driver = mServer.driver(mobile);
        if ((driver == null || !mobile.equals(str(driver, "mobile"))) && CODEndpoints.hubManager(mServer, "mobile", mobile) == null) {
            throw failure(404, GENERATE_OTP, "MOBILE_NOT_REGISTERED", "This mobile number is not registered");
        }
        JsonObject otps = mServer.table("otps", new JsonObject());
        String previous = r.param("otpId");
        if (previous != null && otps.has(previous) && mobile.equals(str(otps.getAsJsonObject(previous), "mobile"))) {
            otps.remove(previous);
        }
        String otpId = UUID.randomUUID().toString();
        String code = String.format("%04d", RANDOM.nextInt(10000));
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("code", code);
        otps.add(otpId, otp);
        mServer.sendSms(mobile, code + " is your TMS login OTP. Do not share it with anyone.");
        JsonObject success = new JsonObject();
        success.addProperty("issmsSent", "true");
        success.addProperty("otpId", otpId);
        return wrap(GENERATE_OTP, "success", success);
    }

    /** The app config (AppConfig's fields) as the state holds it. */
    private Object config(Request r) {
        requireClient(r, null);
        return mServer.state().get("config");
    }

    /** Stores the driver's FCM id with the app version, time and device info sent along. */
    private Object updateFcm(Request r) {
        requireClient(r, null);
        JsonObject driver = mServer.driver(r.param("userId"));
        if (driver == null) {
            throw failure(404, null, "USER_NOT_FOUND", "No driver " + r.param("userId"));
        }
        if (r.param("fcmId") == null || r.param("fcmId").isEmpty()) {
            throw failure(400, null, "FCM_ID_MISSING", "fcmId is required");
        }
        for (String key : new String[]{"fcmId", "appVersion", "updatedTime", "deviceInfo"}) {
            if (r.params.has(key)) {
                driver.add(key, r.params.get(key));
            }
        }
        JsonObject success = new JsonObject();
        success.add("userId", driver.get("userId"));
        success.add("fcmId", driver.get("fcmId"));
        return wrap(null, "success", success);
    }

    /**
     * Registers a device (the JSON object, sent whole or as the string param "body") under its
     * deviceUId and the demail header; registering the same deviceUId again keeps its id.
     */
    private Object registerDevice(Request r) {
        requireClient(r, null);
        JsonObject device = r.params.has("body") ? JsonParser.parseString(r.param("body")).getAsJsonObject() : r.params.deepCopy();
        String deviceUId = str(device, "deviceUId");
        if (deviceUId == null || deviceUId.isEmpty()) {
            throw failure(400, null, "DEVICE_ID_MISSING", "deviceUId is required");
        }
        JsonObject devices = mServer.table("devices", new JsonObject());
        JsonObject known = devices.getAsJsonObject(deviceUId);
        device.addProperty("id", known != null ? known.get("id").getAsLong() : devices.size() + 1);
        device.addProperty("demail", r.header(DEMAIL));
        devices.add(deviceUId, device);
        JsonObject out = new JsonObject();
        out.add("id", device.get("id"));
        out.addProperty("deviceUId", deviceUId);
        return out;
    }

    /** Replaces the regId of the devices registered under the demail header. */
    private Object updateRegId(Request r) {
        String demail = r.header(DEMAIL);
        String regId = r.param("regId");
        if (regId == null || regId.isEmpty()) {
            throw failure(400, null, "REG_ID_MISSING", "regId is required");
        }
        JsonObject out = null;
        for (Map.Entry<String, JsonElement> entry : mServer.table("devices", new JsonObject()).entrySet()) {
            JsonObject device = entry.getValue().getAsJsonObject();
            if (demail != null && demail.equals(str(device, "demail"))) {
                device.addProperty("regId", regId);
                out = new JsonObject();
                out.add("id", device.get("id"));
                out.addProperty("regId", regId);
            }
        }
        if (out == null) {
            throw failure(404, null, "DEVICE_NOT_FOUND", "No device registered for " + demail);
        }
        return out;
    }

    /** Every one of these calls names its client in the X-Lannovel-Client header. */
    private static void requireClient(Request r, String wrapper) {
        String client = r.header("X-Lannovel-Client");
        if (client == null || client.isEmpty()) {
            throw failure(401, wrapper, "CLIENT_MISSING", "X-Lannovel-Client header is required");
        }
    }
}
