package com.lannovel.tms.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the slot picker and the COD list. Slot keys come as dd-MM-yyyy; the reschedule
 * request sends its date as yyyy-MM-dd.
 */
public class DateUtils {

    private static final String SLOT_KEY_FORMAT = "dd-MM-yyyy";

    /**
     * "12-03-2024" gives "2024-03-12"; a key that does not parse gives null, so the request then
     * leaves the scheduling fields out.
     */
    public static String getDateString(String slotKey) {
        try {
            Date date = new SimpleDateFormat(SLOT_KEY_FORMAT, Locale.US).parse(slotKey);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "Today" or "Tomorrow" for those days (the time of day is ignored), else the short week day,
     * e.g. "Fri".
     */
    public static String getDayStringFromDate(Date date) throws ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat(SLOT_KEY_FORMAT, Locale.US);
        Date day = dayFormat.parse(dayFormat.format(date));
        Calendar today = Calendar.getInstance();
        today.setTime(dayFormat.parse(dayFormat.format(today.getTime())));
        if (day.equals(today.getTime())) {
            return "Today";
        }
        today.add(Calendar.DATE, 1);
        if (day.equals(today.getTime())) {
            return "Tomorrow";
        }
        return new SimpleDateFormat("EEE", Locale.US).format(date);
    }

    /**
     * Day and short month, e.g. "12 Mar".
     */
    public static String getDayMonthFromDate(Date date) {
        return new SimpleDateFormat("dd MMM", Locale.US).format(date);
    }

    /**
     * Epoch milliseconds as "12 Mar 2024, 04:30 PM" in the phone's time zone.
     */
    public static String getDateFromMillSecond(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(millis));
    }
}
