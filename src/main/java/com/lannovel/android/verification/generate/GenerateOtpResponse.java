/*
 * Gson model of the generate answer; field names must equal the JSON keys exactly, or Gson leaves
 * that field null.
 */
package com.lannovel.android.verification.generate;

/**
 * The OTP API's answer to generate: {"GenerateOTPApplicationResponse": {"GenerateOTPApplication": {"otpId": ...}}}.
 */
public class GenerateOtpResponse {

    public Application GenerateOTPApplicationResponse;

    public static class Application {
        public Otp GenerateOTPApplication;

        public Otp getGenerateOTPApplication() {
            return GenerateOTPApplication;
        }
    }

    public static class Otp {
        public String otpId;

        public String getOtpId() {
            return otpId;
        }
    }
}
