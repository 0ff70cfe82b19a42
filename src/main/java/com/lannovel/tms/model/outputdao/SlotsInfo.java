package com.lannovel.tms.model.outputdao;

import java.io.Serializable;

/**
 * A delivery time slot of a date:
 * {"id": 3, "startTime": "10:00", "endTime": "13:00", "slotType": {"type": "FIXED"}}.
 * A slot whose type is "ANY_TIME" has no meaningful start and end.
 */
public class SlotsInfo implements Serializable {
    private Long id;
    private String startTime;
    private String endTime;
    private SlotType slotType;

    public Long getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public SlotType getSlotType() {
        return slotType;
    }

    public static class SlotType implements Serializable {
        private String type;

        public String getType() {
            return type;
        }
    }
}
