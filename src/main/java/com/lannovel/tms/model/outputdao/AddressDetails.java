package com.lannovel.tms.model.outputdao;

import java.io.Serializable;

/**
 * Pickup or drop location of a trip: {"address": "...", "cityName": "...", "pincode": "..."}.
 */
public class AddressDetails implements Serializable {
    private String address;
    private String cityName;
    private String pincode;

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPincode() {
        return pincode;
    }
}
