/*
 * Checks DateUtils: slot keys in dd-MM-yyyy become yyyy-MM-dd request dates, other input gives
 * null, and day labels read Today, Tomorrow or a short weekday name.
 */
package com.lannovel.tms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtilsTest {

    @Test
    public void slotKeysBecomeRequestDatesAndDayLabels() throws Exception {
        assertEquals("2024-03-12", DateUtils.getDateString("12-03-2024"));
        // Input in any other format gives null instead of throwing.
        assertNull(DateUtils.getDateString("2024/03/12"));
        assertEquals("12 Mar", DateUtils.getDayMonthFromDate(new GregorianCalendar(2024, Calendar.MARCH, 12).getTime()));

        Calendar day = Calendar.getInstance();
        // 23:00 today still counts as Today.
        day.set(Calendar.HOUR_OF_DAY, 23);
        assertEquals("Today", DateUtils.getDayStringFromDate(day.getTime()));
        day.add(Calendar.DATE, 1);
        // Midnight at the start of the next day counts as Tomorrow.
        day.set(Calendar.HOUR_OF_DAY, 0);
        assertEquals("Tomorrow", DateUtils.getDayStringFromDate(day.getTime()));
        // Any other date gets its short weekday name; 12 March 2024 is a Tuesday.
        assertEquals("Tue", DateUtils.getDayStringFromDate(new GregorianCalendar(2024, Calendar.MARCH, 12).getTime()));
    }
}
