/*
 * Gson model of the resend answer; field names must equal the JSON keys, and isSmsSent stays the
 * string "true" or "false" as sent, not a boolean.
 */
package com.lannovel.android.verification.resend;

/**
 * The OTP API's answer to resend: {"ResendOTPApplicationResponse": {"ResendOTPApplication": {"otpId": ..., "isSmsSent": "true"|"false"}}}.
 */
public class ResendOtpResponse {

    public Application ResendOTPApplicationResponse;

    public static class Application {
        public Otp ResendOTPApplication;
    }

    public static class Otp {
        public String otpId;
        public String isSmsSent;

        public String getOtpId() {
            return otpId;
        }

        public String getIsSmsSent() {
            return isSmsSent;
        }
    }
}
