/*
 * Holds the reply to an OTP generation request as a success part and a list of errors. Both start
 * null and are set independently, and the class only stores what it is given.
 */
package com.lannovel.tms.model.outputdao.login;

import com.lannovel.tms.model.outputdao.AppErrorResponse;

import java.io.Serializable;
import java.util.List;

public class AppGenerateOtpResponse implements Serializable {
    private GenerateOtpSuccess success;

    private List<AppErrorResponse> errors;


    public GenerateOtpSuccess getSuccess() {
        return success;
    }

    public void setSuccess(GenerateOtpSuccess success) {
        this.success = success;
    }

    public List<AppErrorResponse> getErrors() {
        return errors;
    }

    public void setErrors(List<AppErrorResponse> errors) {
        this.errors = errors;
    }

    /**
     * Success details: an SMS flag and an OTP id, both kept as plain text.
     */
    public static class GenerateOtpSuccess{
        private String issmsSent;
        private String otpId;

        public String getIssmsSent() {
            return issmsSent;
        }

        public void setIssmsSent(String issmsSent) {
            this.issmsSent = issmsSent;
        }

        public String getOtpId() {
            return otpId;
        }

        public void setOtpId(String otpId) {
            this.otpId = otpId;
        }
    }
}
