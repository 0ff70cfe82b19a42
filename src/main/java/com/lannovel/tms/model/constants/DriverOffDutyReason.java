/*
 * Gives each reason for going off duty a code from 0 to 4 and a display label.
 */
package com.lannovel.tms.model.constants;

/**
 * Defining DriverOffDutyReason
 */
public enum DriverOffDutyReason {

    DATA_OFF(0, "Data switched off"),
    LOCATION_OFF(1, "Location switched off"),
    CUT_OFF_TIME(2, "Cut off time reached"),
    REQUESTED_BY_DRIVER(3, "Requested by driver"),
    BOOT(4, "Device switched off"),
    ;

    private int value;
    private String name;

    public int getValue() {
        return value;
    }

    /**
     * Returns the label, not the enum's name(): BOOT gives Device switched off.
     */
    public String getName() {
        return name;
    }

    DriverOffDutyReason(int value, String name) {
        this.value = value;
        this.name = name;
    }

}
