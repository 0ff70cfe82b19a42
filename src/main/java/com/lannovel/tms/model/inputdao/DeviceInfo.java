/*
 * A write-only holder: each of the fourteen String fields has a setter and no getter, because Gson
 * reads the fields directly when it serializes. The resulting JSON string is what Driver keeps in
 * deviceInfo.
 */
package com.lannovel.tms.model.inputdao;

/**
 * Build properties of the phone, written to JSON with Gson (the field names are the keys).
 * Fields never set stay null and Gson leaves them out.
 */
public class DeviceInfo {
    /**
     * No serialized-name mapping is declared, so renaming any field also renames its JSON key.
     */
    private String hardware;
    private String deviceId;
    private String osApiLevel;
    private String display;
    private String buildId;
    private String host;
    private String device;
    private String make;
    private String model;
    private String osVersion;
    private String release;
    private String serial;
    private String manufacturer;
    private String brand;

    /**
     * Each setter stores the value as given; passing null clears the field, so Gson omits it
     * again.
     */
    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOsApiLevel(String osApiLevel) {
        this.osApiLevel = osApiLevel;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
