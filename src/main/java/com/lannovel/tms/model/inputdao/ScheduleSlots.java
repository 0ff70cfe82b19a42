package com.lannovel.tms.model.inputdao;

import com.lannovel.tms.model.outputdao.SlotsInfo;

import java.util.Date;
import java.util.List;

public class ScheduleSlots implements Comparable<ScheduleSlots>
{
    private Date dateTime;
    private String schedulingDate;
    private List<SlotsInfo> slots;

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getSchedulingDate() {
        return schedulingDate;
    }

    public void setSchedulingDate(String schedulingDate) {
        this.schedulingDate = schedulingDate;
    }

    public List<SlotsInfo> getSlots() {
        return slots;
    }

    public void setSlots(List<SlotsInfo> slots) {
        this.slots = slots;
    }


    /**
     * Sorts by ascending dateTime. An entry without a dateTime sorts after every dated one, so a
     * missing date does not stop a sort with an exception.
     */
    @Override
    public int compareTo(ScheduleSlots another) {
        if (getDateTime() == null || another.getDateTime() == null) {
            return getDateTime() == another.getDateTime() ? 0 : getDateTime() == null ? 1 : -1;
        }
        return getDateTime().compareTo(another.getDateTime());
    }
}
