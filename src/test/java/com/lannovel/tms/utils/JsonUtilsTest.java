/*
 * Checks the lookup of a value by its key in a JSON array of key/value objects, like the app's
 * settings config.
 */
package com.lannovel.tms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void valueIsLookedUpByKeyInTheSettingsArray() {
        String json = "[{\"key\":\"volumetric_switch\",\"value\":\"0\"},{\"key\":\"force_update\",\"value\":4100}]";
        assertEquals("0", JsonUtils.getValueFromJsonArray("volumetric_switch", json));
        // A numeric value comes back as its text, so 4100 becomes "4100"; a missing key or an
        // empty array gives null.
        assertEquals("4100", JsonUtils.getValueFromJsonArray("force_update", json));
        assertNull(JsonUtils.getValueFromJsonArray("chat_switch", json));
        assertNull(JsonUtils.getValueFromJsonArray("chat_switch", "[]"));
    }
}
