/*
 * Numeric codes 1 to 6 for push message kinds; there is no reverse lookup from a code.
 */
package com.lannovel.tms.model.constants;

public enum FCMMessageType {
    REFRESH(1),
    ASSIGN(2),
    LOGOUT(3),
    FORCE_UPGRADE(4),
    NEW_TRIP(5),
    CHAT(6),
    ;

    private int value;

    public int getValue() {
        return value;
    }

    FCMMessageType(int value) {
        this.value = value;
    }

}
