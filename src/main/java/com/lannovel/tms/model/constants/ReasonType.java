/*
 * Reason kinds with a label and a code from 1 to 3; a static list collects the codes, and
 * valueOf(Integer) maps a code back.
 */
package com.lannovel.tms.model.constants;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum ReasonType {

    CANCELLATION("Cancellation Reason", 1),
    RESCHEDULE("Reschedule Reason", 2),
    RTO("RTO Reason", 3)
    ;
    String reasonType;
    private static List<Integer> reasonList = new ArrayList<>();

    static {
        for (ReasonType type : EnumSet.allOf(ReasonType.class)) {
            reasonList.add(type.getCode());
        }
    }

    public String getReasonType() {
        return reasonType;
    }

    ReasonType(String reasonType, int code) {
        this.reasonType = reasonType;
        this.code = code;
    }

    private int code;

    public int getCode() {
        return code;
    }

    public static List<Integer> getReasonList() {
        return reasonList;
    }

    /**
     * Returns null for a null code or an unmatched one: valueOf(2) gives RESCHEDULE, and
     * valueOf(4) gives null.
     */
    public static ReasonType valueOf(Integer code) {
        if (code != null) {
            for (ReasonType type : values()) {
                if (code.equals(type.code)) {
                    return type;
                }
            }
        }
        return null;
    }
}
