/*
 * Maps driver history events to codes 0 to 3, which equal their ordinals, with a list builder and
 * a reverse lookup from a code.
 */
package com.lannovel.tms.model.constants;

import java.util.ArrayList;
import java.util.List;

public enum DriverHistoryType {

    ON_DUTY(0),
    OFF_DUTY(1),
    LOGIN(2),
    LOGOUT(3);

    private Integer value;

    DriverHistoryType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static List<DriverHistoryType> getDriverHistoryTypeList() {
        List<DriverHistoryType> types = new ArrayList<>();
        for (DriverHistoryType type : DriverHistoryType.values()) {
            types.add(type);
        }
        return types;
    }

    /**
     * Overloads the built-in valueOf(String) and returns null when no constant's code matches, as
     * for 5.
     */
    public static DriverHistoryType valueOf(Integer code) {
        for (DriverHistoryType driverHistoryType : DriverHistoryType.values()) {
            if (driverHistoryType.getValue() == code) {
                return driverHistoryType;
            }
        }
        return null;
    }
}
