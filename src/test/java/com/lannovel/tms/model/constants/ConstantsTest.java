/*
 * Checks two code lookups: LocationEvent maps order status codes to event names and gives null for
 * 8, and ReasonType.valueOf gives null for unknown or null codes.
 */
package com.lannovel.tms.model.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConstantsTest {

    @Test
    public void locationEventMapsOrderStatusCodesToDetails() {
        assertEquals("OUT_FOR_PICKUP", LocationEvent.getEvent(6));
        assertEquals("REACHED_FOR_DROP", LocationEvent.getEvent(24));
        assertNull(LocationEvent.getEvent(8));
    }

    @Test
    public void reasonTypeLooksUpByCode() {
        assertEquals(ReasonType.RESCHEDULE, ReasonType.valueOf(2));
        assertNull(ReasonType.valueOf(7));
        assertNull(ReasonType.valueOf((Integer) null));
    }
}
