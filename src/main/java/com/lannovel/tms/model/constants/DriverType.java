/*
 * Codes 0 to 3 with a text form for each driver type.
 */
package com.lannovel.tms.model.constants;

public enum DriverType {

	HEAVY_REGULAR(0,"HEAVY_REGULAR"),
    LIGHT_REGULAR(1,"LIGHT_REGULAR"),
    /**
     * Here the detail text HEAVY_ON_DEMAND differs from the constant name HEAVY_ONDEMAND, so
     * name() and getDetail() are not interchangeable.
     */
    HEAVY_ONDEMAND(2,"HEAVY_ON_DEMAND"),
    LIGHT_ON_DEMAND(3,"LIGHT_ON_DEMAND"),

    ;
    private int value;
    private String detail;

    public int getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }

    DriverType(int value, String detail) {
        this.value = value;
        this.detail = detail;
    }

}
