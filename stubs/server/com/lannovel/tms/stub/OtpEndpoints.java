/*
 * Part of the TMS stub server (a stand-in written for this project): the OTP verification API
 * that the verification library's MobileApiManager calls (its given host is pointed here by the
 * lannovel.api.host setting). Each generate or resend makes a new 4-digit code, "sends" it by the
 * stub's SMS gateway, and verify accepts a code once.
 */
package com.lannovel.tms.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lannovel.tms.stub.TMSStubServer.Request;

import java.security.SecureRandom;
import java.util.UUID;

import static com.lannovel.tms.stub.TMSStubServer.failure;
import static com.lannovel.tms.stub.TMSStubServer.str;
import static com.lannovel.tms.stub.TMSStubServer.wrap;

class OtpEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final TMSStubServer mServer;

    OtpEndpoints(TMSStubServer server) {
        mServer = server;
        server.route("POST", "/otp/generate", this::generate);
        server.route("POST", "/otp/verify", this::verify);
        server.route("POST", "/otp/resend", this::resend);
    }

    /** mobile (ten digits) → {GenerateOTPApplicationResponse: {GenerateOTPApplication: {otpId, isSmsSent}}}. */
    private Object generate(Request r) {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.matches("\\d{10}")) {
            throw failure(400, null, "INVALID_MOBILE", "A ten-digit mobile number is required");
        }
        return wrap("GenerateOTPApplicationResponse", "GenerateOTPApplication", send(mobile));
    }

    /** otpId, otp → {VerifyAndDeleteOTPApplicationResponse: {VerifyAndDeleteOTPApplication: {success}, errors}}; a matching code is used up. */
    private Object verify(Request r) {
        JsonObject otps = mServer.table("otpApi", new JsonObject());
        String otpId = r.param("otpId");
        JsonObject otp = otpId == null ? null : otps.getAsJsonObject(otpId);
        String error = otp == null ? "OTP has expired, please request a new one"
                : str(otp, "code").equals(r.param("otp")) ? null : "OTP does not match";
        if (error == null) {
            otps.remove(otpId);
        }
        JsonObject body = wrap("VerifyAndDeleteOTPApplicationResponse", "VerifyAndDeleteOTPApplication",
                wrap(null, "success", new JsonPrimitive(error == null)));
        JsonArray errors = new JsonArray();
        if (error != null) {
            errors.add(wrap(null, "message", new JsonPrimitive(error)));
        }
        body.getAsJsonObject("VerifyAndDeleteOTPApplicationResponse").add("errors", errors);
        return body;
    }

    /** otpId → a new code (and id) for the same mobile, the old one void; an unknown id sends nothing (isSmsSent "false"). */
    private Object resend(Request r) {
        JsonObject otp = r.param("otpId") == null ? null : mServer.table("otpApi", new JsonObject()).getAsJsonObject(r.param("otpId"));
        JsonObject sent;
        if (otp == null) {
            sent = new JsonObject();
            sent.addProperty("otpId", r.param("otpId"));
            sent.addProperty("isSmsSent", "false");
        } else {
            mServer.table("otpApi", new JsonObject()).remove(r.param("otpId"));
            sent = send(str(otp, "mobile"));
        }
        return wrap("ResendOTPApplicationResponse", "ResendOTPApplication", sent);
    }

    private JsonObject send(String mobile) {
        String otpId = UUID.randomUUID().toString();
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("code", String.format("%04d", RANDOM.nextInt(10000)));
        mServer.table("otpApi", new JsonObject()).add(otpId, otp);
        mServer.sendSms(mobile, "Your verification code is " + str(otp, "code") + ".");
        JsonObject sent = new JsonObject();
        sent.addProperty("otpId", otpId);
        sent.addProperty("isSmsSent", "true");
        return sent;
    }
}
