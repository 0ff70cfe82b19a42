/*
 * Turns the cached map from date keys to slot lists into a list of ScheduleSlots sorted by their
 * natural order, and formats one slot for display. The slot data comes through
 * PreferenceUtils.getReasonsNSlots, so each call parses the stored JSON afresh.
 */
package com.lannovel.tms.utils;

import com.google.gson.Gson;
import com.lannovel.tms.model.inputdao.ScheduleSlots;
import com.lannovel.tms.model.outputdao.ReasonsNSlots;
import com.lannovel.tms.model.outputdao.SlotsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SlotsUtils {

    public static Map<String, List<SlotsInfo>> getDateSlots() {
        ReasonsNSlots reasonsNSlots = PreferenceUtils.getReasonsNSlots();
        return reasonsNSlots != null ? reasonsNSlots.getDateSlots() : null;
    }

    /**
     * Returns null when no map is cached or the map is empty; if every key fails to parse, the
     * result is an empty list instead.
     */
    public static List<ScheduleSlots> getSortedScheduleSlots() {

        Map<String, List<SlotsInfo>> slotsMap = getDateSlots();
        List<ScheduleSlots> scheduleSlotsList = null;

        if (slotsMap != null && !slotsMap.isEmpty()) {
            scheduleSlotsList = new ArrayList<ScheduleSlots>();
            Set<String> keys = slotsMap.keySet();
            for (final String key : keys) {
                // Keys must be day-month-year joined by dashes; a key that does not parse is
                // logged and skipped. Default lenient parsing rolls out-of-range fields over
                // instead of failing.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    Date date = simpleDateFormat.parse(key);
                    ScheduleSlots tempScheduleSlots = new ScheduleSlots();
                    tempScheduleSlots.setDateTime(date);
                    tempScheduleSlots.setSchedulingDate(key);
                    tempScheduleSlots.setSlots(slotsMap.get(key));
                    scheduleSlotsList.add(tempScheduleSlots);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        if (scheduleSlotsList != null && !scheduleSlotsList.isEmpty()) {
            // The order comes from ScheduleSlots' compareTo.
            Collections.sort(scheduleSlotsList);
            DebugUtils.printLog("Shikha", "" + new Gson().toJson(scheduleSlotsList));
        }

        return scheduleSlotsList;
    }

    /**
     * ANY_TIME slots, matched ignoring case, get a fixed label; other slots join start and end
     * times, e.g. "10:00" and "12:00" give "10:00-12:00".
     */
    public static String getSlotText(SlotsInfo slotsInfo) {
        String slotText;
        if (slotsInfo.getSlotType().getType().equalsIgnoreCase("ANY_TIME")) {
            slotText = "ANY TIME - ANY TIME";
        } else {
            slotText = slotsInfo.getStartTime() + "-" + slotsInfo.getEndTime();
        }
        return slotText;
    }

}
