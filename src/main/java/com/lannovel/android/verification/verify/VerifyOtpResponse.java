package com.lannovel.android.verification.verify;

import com.google.gson.Gson;
import com.lannovel.android.verification.generate.OtpError;

import java.util.List;

/**
 * The OTP API's answer to verify: {"VerifyAndDeleteOTPApplicationResponse": {"VerifyAndDeleteOTPApplication": {"success": true|false}, "errors": [{"message": ...}]}}.
 */
public class VerifyOtpResponse {

    public Application VerifyAndDeleteOTPApplicationResponse;

    public static class Application {
        public Result VerifyAndDeleteOTPApplication;
        public List<OtpError> errors;
    }

    public static class Result {
        public boolean success;

        public boolean getSuccess() {
            return success;
        }
    }

    /** The answer as its JSON, which VerificationService hands on as the response. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
