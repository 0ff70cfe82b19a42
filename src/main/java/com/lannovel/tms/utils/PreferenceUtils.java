/*
 * Keeps small values and three lists of trip records in one private SharedPreferences file,
 * storing each list as a Gson JSON array under its own key. Every read goes through
 * getPreferences, and every write opens a fresh editor and applies it at once. The list helpers
 * load the whole array, copy it into a mutable ArrayList, change it, and write the whole array
 * back. Storing a list that TMSUtils.isValidList rejects deletes its key, so the matching getter
 * then returns null rather than an empty list.
 */
package com.lannovel.tms.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lannovel.tms.TMS;
import com.lannovel.tms.model.inputdao.RescheduleTripDetails;
import com.lannovel.tms.model.inputdao.UpdateTripDetails;
import com.lannovel.tms.model.outputdao.ReasonsNSlots;
import com.lannovel.tms.model.outputdao.TripDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceUtils {

    private static final String TAG = PreferenceUtils.class.getSimpleName();

    public static final String PREF_NAME = "com.lannovel.tms.prefs";
    /**
     * MODE_PRIVATE limits the file to this app's own user ID.
     */
    public final static int MODE = Context.MODE_PRIVATE;

    /**
     * Uses the context from TMS, so no Activity is needed; Android caches the instance per file
     * name, so repeated calls stay cheap.
     */
    public static SharedPreferences getPreferences() {
        return TMS.getContext().getSharedPreferences(PREF_NAME, MODE);
    }

    /**
     * Each call returns a new editor, so each setter below commits exactly one change through
     * apply, which updates memory at once and writes to disk in the background.
     */
    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    /**
     * Save a single string to shared preferences
     *
     * @param key   Lookup key
     * @param value value to store
     */
    public static void setString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setBoolean(String key, Boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static Boolean getBoolean(String key, Boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    /**
     * Serializes the whole list as one JSON array under updateTripList, replacing any earlier
     * value.
     */
    public static void storeUpdateTripList(ArrayList<UpdateTripDetails> list) {
        if (TMSUtils.isValidList(list)) {
            Gson gson = new Gson();
            String jsonInString = gson.toJson(list);
            getEditor().putString("updateTripList", jsonInString).apply();
        } else {
            // A rejected list clears the key instead of being written, so an emptied list reads
            // back as null.
            DebugUtils.printLog(TAG, "storeUpdateTripList:::null");
            removeKey("updateTripList");
        }
    }

    /**
     * Returns a new mutable copy on each call, because Arrays.asList alone is fixed-size and add
     * or remove on it would throw UnsupportedOperationException. Returns null when the key is
     * absent.
     */
    public static ArrayList<UpdateTripDetails> getUpdateTripList() {
        if (getPreferences().contains("updateTripList")) {
            String jsonInString = getPreferences().getString("updateTripList", null);
            UpdateTripDetails[] typesArray = new Gson().fromJson(jsonInString, UpdateTripDetails[].class);
            List<UpdateTripDetails> list = Arrays.asList(typesArray);
            return new ArrayList<>(list);
        }
        return null;
    }

    /**
     * A null argument only logs; otherwise the item is appended after any stored ones, and the
     * list is created when none exists.
     */
    public static void addUpdateTripDetails(UpdateTripDetails details) {
        if (details != null) {
            ArrayList<UpdateTripDetails> list = getUpdateTripList();
            if (list == null) {
                list = new ArrayList<UpdateTripDetails>();
            }
            list.add(details);
            storeUpdateTripList(list);
        } else {
            DebugUtils.printLog(TAG, "addUpdateTripDetails:::null");
        }
    }

    /**
     * Removes only the first element for which equals returns true against details; nothing
     * happens when no list is stored.
     */
    public static void removeUpdateTripDetails(UpdateTripDetails details) {
        ArrayList<UpdateTripDetails> list = getUpdateTripList();

        if (list != null) {
            list.remove(details);
            storeUpdateTripList(list);
        }
    }

    /**
     * The contains check skips opening an editor when the key is already missing.
     */
    public static void removeKey(String key) {
        if (getPreferences().contains(key)) {
            getEditor().remove(key).apply();
        }
    }

    public static void storeRescheduleTripList(ArrayList<RescheduleTripDetails> list) {
        if (TMSUtils.isValidList(list)) {
            Gson gson = new Gson();
            String jsonInString = gson.toJson(list);
            getEditor().putString("rescheduleTripList", jsonInString).apply();
        } else {
            DebugUtils.printLog(TAG, "storeRescheduleTripList:::null");
            removeKey("rescheduleTripList");
        }
    }

    public static ArrayList<RescheduleTripDetails> getRescheduleTripList() {

        if (getPreferences().contains("rescheduleTripList")) {
            String jsonInString = getPreferences().getString("rescheduleTripList", null);
            RescheduleTripDetails[] typesArray = new Gson().fromJson(jsonInString, RescheduleTripDetails[].class);
            List<RescheduleTripDetails> list = Arrays.asList(typesArray);
            return new ArrayList<>(list);
        }
        return null;
    }

    public static void addRescheduleTripDetails(RescheduleTripDetails details) {
        if (details != null) {
            ArrayList<RescheduleTripDetails> list = getRescheduleTripList();
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(details);
            storeRescheduleTripList(list);
        } else {
            DebugUtils.printLog(TAG, "Removing reschedule object");
        }
    }

    /**
     * Matches by trip id rather than equals, so every stored entry with that id is removed; for
     * example, ids [5, 7, 5] minus 5 leave [7]. If the list ends up empty, storeRescheduleTripList
     * deletes the key.
     */
    public static void removeRescheduleTripDetails(RescheduleTripDetails details) {
        if (details != null) {
            ArrayList<RescheduleTripDetails> list = getRescheduleTripList();
            long tripId = details.getTripId();
            // When the list is null or rejected as invalid, nothing is rewritten.
            if (TMSUtils.isValidList(list)) {
                for (int i = 0; i < list.size(); i++) {
                    if (tripId == list.get(i).getTripId()) {
                        DebugUtils.printLog(TAG, "Removing reschedule object");
                        list.remove(i);
                        // stay on the same index, the next element has shifted into it
                        i--;
                    }
                }
                storeRescheduleTripList(list);
            }

        } else {
            DebugUtils.printLog(TAG, "removeRescheduleTripDetails:::NULL");
        }
    }

    /**
     * Same storage rule as storeUpdateTripList, under the key tripList.
     */
    public static void storeTripList(ArrayList<TripDetails> list) {
        if (TMSUtils.isValidList(list)) {
            Gson gson = new Gson();
            String jsonInString = gson.toJson(list);
            getEditor().putString("tripList", jsonInString).apply();
        } else {
            DebugUtils.printLog("Shikha", "storeTripList:::null");
            removeKey("tripList");
        }
    }

    /**
     * Same copy-on-read as getUpdateTripList.
     */
    public static ArrayList<TripDetails> getTripList() {

        if (getPreferences().contains("tripList")) {
            String jsonInString = getPreferences().getString("tripList", null);
            TripDetails[] typesArray = new Gson().fromJson(jsonInString, TripDetails[].class);
            List<TripDetails> list = Arrays.asList(typesArray);
            return new ArrayList<>(list);
        }
        return null;
    }

    public static void addTripDetails(TripDetails details) {
        if (details != null) {
            ArrayList<TripDetails> list = getTripList();
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(details);
            storeTripList(list);
        } else {
            DebugUtils.printLog(TAG, "addTripDetails::NULL");
        }
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    /**
     * Parses the JSON held under reasonNSlot into a fresh object on every call, and returns null
     * when the key is absent. ReasonsUtils and SlotsUtils read their reasons and slots through
     * this.
     */
    public static ReasonsNSlots getReasonsNSlots() {

        String key = "reasonNSlot";
        if (getPreferences().contains(key)) {
            String jsonInString = getPreferences().getString(key, null);
            return new Gson().fromJson(jsonInString, ReasonsNSlots.class);
        }
        return null;
    }

}
