package com.lannovel.tms.utils;

import com.google.gson.Gson;

/**
 * Reads the app settings kept in AppConfig's common_ccm_config: a string holding a JSON array of
 * key/value objects, for example
 * {@code [{"key":"force_update","value":"4100"},{"key":"chat_switch","value":"1"}]}.
 */
public class JsonUtils {

    private static class Entry {
        String key;
        String value;
    }

    /**
     * Returns the value of the first entry whose key equals the given one, or null when none does.
     */
    public static String getValueFromJsonArray(String key, String json) {
        Entry[] entries = new Gson().fromJson(json, Entry[].class);
        if (entries != null) {
            for (Entry entry : entries) {
                if (entry != null && key.equals(entry.key)) {
                    return entry.value;
                }
            }
        }
        return null;
    }
}
