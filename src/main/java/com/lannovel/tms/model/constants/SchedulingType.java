/*
 * Codes 1 to 5 for scheduling kinds, held in a public mutable field.
 */
package com.lannovel.tms.model.constants;

public enum SchedulingType {
    SCHEDULED_PICKUP(1),
    SCHEDULED_DELIVERY(2),
    RTO_SCHEDULED_PICKUP(3),
    RTO_SCHEDULED_DELIVERY(4),
    SELF_PICKUP_NOW(5),
    ;
    public Integer value;

    SchedulingType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Each constant is one shared instance, so setValue, or a write to the public field, changes
     * that constant's code for every user in the process.
     */
    public void setValue(Integer value) {
        this.value = value;
    }


}
