/*
 * Wraps an AppGenerateOtpResponse in one serializable field, adding no data or logic beyond its
 * getter and setter.
 */
package com.lannovel.tms.model.outputdao.login;

import java.io.Serializable;

public class GenerateOTPResponse implements Serializable{
    private AppGenerateOtpResponse appGenerateOtpResponse;

    public AppGenerateOtpResponse getAppGenerateOtpResponse() {
        return appGenerateOtpResponse;
    }

    public void setAppGenerateOtpResponse(AppGenerateOtpResponse appGenerateOtpResponse) {
        this.appGenerateOtpResponse = appGenerateOtpResponse;
    }
}
