package com.lannovel.tms.model.outputdao;

import java.io.Serializable;

/**
 * Pickup or drop location of a trip: {"userName": "...", "mobileNo": "...", "address": "...",
 * "cityName": "...", "pincode": "...", "latitude": "12.97", "longitude": "77.59"}.
 * userName is the seller / customer name at that place and mobileNo the number the driver calls.
 */
public class AddressDetails implements Serializable {
    private String userName;
    private String mobileNo;
    private String address;
    private String cityName;
    private String pincode;
    private String latitude;
    private String longitude;

    public String getUserName() {
        return userName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPincode() {
        return pincode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
