/*
 * Wraps an AppLoginResponse in one serializable field, adding no data or logic beyond its getter
 * and setter.
 */
package com.lannovel.tms.model.outputdao.login;

import java.io.Serializable;

public class OTPLoginResponse implements Serializable {
    private AppLoginResponse appLoginResponse;

    public AppLoginResponse getAppLoginResponse() {
        return appLoginResponse;
    }

    public void setAppLoginResponse(AppLoginResponse appLoginResponse) {
        this.appLoginResponse = appLoginResponse;
    }
}
