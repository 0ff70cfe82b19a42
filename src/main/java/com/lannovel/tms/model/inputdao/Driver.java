package com.lannovel.tms.model.inputdao;

import java.io.Serializable;

/**
 * The logged-in driver, filled from the login response and kept by DriverPreference.
 * deviceInfo holds a {@link DeviceInfo} as a JSON string, sent as is when the FCM id is registered.
 */
public class Driver implements Serializable {
    private String id;
    private String name;
    private String mobile;
    private String hubId;
    private String driverType;
    private String hubWeightCategory;
    private Long lastLoginTime;
    private boolean login;
    private String deviceInfo;
    private String fcmId;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public void setDriverType(String driverType) {
        this.driverType = driverType;
    }

    public void setHubWeightCategory(String hubWeightCategory) {
        this.hubWeightCategory = hubWeightCategory;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }
}
