/*
 * Checks that SlotsUtils reads the dated slot lists from the reasonNSlot preference, orders them
 * by calendar date and formats each slot's time text. ScheduleSlots is also sorted directly to
 * show where an undated entry falls.
 */
package com.lannovel.tms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannovel.tms.model.inputdao.ScheduleSlots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlotsUtilsTest {

    @Test
    public void scheduleSlotsComeInDateOrderAndAnyTimeSlotsGetFixedText() {
        // With nothing stored yet this gives null, not an empty list.
        assertNull(SlotsUtils.getSortedScheduleSlots());
        PreferenceUtils.setString("reasonNSlot", "{\"dateSlots\":{"
                + "\"02-01-2025\":[{\"id\":5,\"startTime\":\"10:00\",\"endTime\":\"13:00\",\"slotType\":{\"type\":\"FIXED\"}}],"
                + "\"someday\":[],"
                + "\"30-12-2024\":[{\"id\":6,\"slotType\":{\"type\":\"any_time\"}}],"
                + "\"01-01-2025\":[]}}");
        List<ScheduleSlots> slots = SlotsUtils.getSortedScheduleSlots();
        // Four date keys give three entries: "someday" is not a date and is dropped, while the
        // empty 01-01-2025 list is kept. The order goes by date, not text, since as strings
        // "01-01-2025" would sort before "30-12-2024".
        assertEquals(3, slots.size());
        assertEquals("30-12-2024", slots.get(0).getSchedulingDate());
        assertEquals("01-01-2025", slots.get(1).getSchedulingDate());
        assertEquals("02-01-2025", slots.get(2).getSchedulingDate());
        // An any_time slot, written in lower case, shows fixed text in place of its missing times;
        // a FIXED slot joins its start and end with a hyphen.
        assertEquals("ANY TIME - ANY TIME", SlotsUtils.getSlotText(slots.get(0).getSlots().get(0)));
        assertEquals("10:00-13:00", SlotsUtils.getSlotText(slots.get(2).getSlots().get(0)));

        // an entry without a date goes last and the dated ones still come in order
        ScheduleSlots undated = new ScheduleSlots();
        List<ScheduleSlots> mixed = Arrays.asList(slots.get(2), undated, slots.get(0));
        Collections.sort(mixed);
        assertEquals(Arrays.asList(slots.get(0), slots.get(2), undated), mixed);
    }
}
