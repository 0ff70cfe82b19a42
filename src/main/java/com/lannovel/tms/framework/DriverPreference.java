package com.lannovel.tms.framework;

import android.provider.Settings;

import com.google.gson.Gson;
import com.lannovel.tms.TMS;
import com.lannovel.tms.model.inputdao.Driver;
import com.lannovel.tms.utils.PreferenceUtils;

/**
 * The logged-in driver and the duty state, kept in PreferenceUtils.
 */
public class DriverPreference {

    private static final String KEY_DRIVER = "driver";
    private static final String KEY_ON_DUTY = "isOnDuty";

    /**
     * Null when no driver has been saved since login.
     */
    public static Driver getDriver() {
        return new Gson().fromJson(PreferenceUtils.getString(KEY_DRIVER, null), Driver.class);
    }

    public static void setDriver(Driver driver) {
        PreferenceUtils.setString(KEY_DRIVER, new Gson().toJson(driver));
    }

    /**
     * The phone's ANDROID_ID, the same id the login sends in the device info.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(TMS.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isOnDuty() {
        return PreferenceUtils.getBoolean(KEY_ON_DUTY, false);
    }

    public static void setOnDuty(boolean onDuty) {
        PreferenceUtils.setBoolean(KEY_ON_DUTY, onDuty);
    }
}
