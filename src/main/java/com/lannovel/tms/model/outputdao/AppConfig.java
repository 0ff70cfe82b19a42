/*
 * Holds app settings: feature switches, flags for whether location and data are required, an
 * off-duty hour and a driver location interval. Each field has a plain getter and setter, except
 * getRatingsOnOff, which substitutes a default.
 */
package com.lannovel.tms.model.outputdao;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable {
    /**
     * The three string values a feature switch such as ratingsOnOff takes: off, on and required,
     * on and optional.
     */
    public static final String FEATURE_OFF = "0";
    public static final String FEATURE_ON_MANDATORY = "1";
    public static final String FEATURE_ON_NON_MANDATORY = "2";
    private String common_ccm_config;
    private boolean isLocationMandatory;
    private boolean isDataMandatory;
    private String ratingsOnOff;
    private String showSlotsForReasonCodes;
    private int offDutyHour;
    /**
     * Mapped to the JSON key driverLocationTimeIntervalInSeconds instead of the field name; the
     * other fields use their own names as keys.
     */
    @SerializedName("driverLocationTimeIntervalInSeconds")
    @Expose
    private int locationSyncInterval;

    public String getCommon_ccm_config() {
        return common_ccm_config;
    }

    public void setCommon_ccm_config(String common_ccm_config) {
        this.common_ccm_config = common_ccm_config;
    }

    public String getRatingsOnOff() {
        // A null or empty value falls back to FEATURE_ON_NON_MANDATORY, so callers get "2" instead
        // of null, and setting "" also reads back as "2".
        if (TextUtils.isEmpty(ratingsOnOff)) {
            return FEATURE_ON_NON_MANDATORY;
        }
        return ratingsOnOff;
    }

    public void setRatingsOnOff(String ratingsOnOff) {
        this.ratingsOnOff = ratingsOnOff;
    }

    public int getOffDutyHour() {
        return offDutyHour;
    }

    public void setOffDutyHour(int offDutyHour) {
        this.offDutyHour = offDutyHour;
    }

    public boolean isLocationMandatory() {
        return isLocationMandatory;
    }

    public void setLocationMandatory(boolean isLocationMandatory) {
        this.isLocationMandatory = isLocationMandatory;
    }

    public boolean isDataMandatory() {
        return isDataMandatory;
    }

    public void setDataMandatory(boolean isDataMandatory) {
        this.isDataMandatory = isDataMandatory;
    }

    public String getShowSlotsForReasonCodes() {
        // Returned as stored, so it can be null, unlike getRatingsOnOff.
        return showSlotsForReasonCodes;
    }

    public void setShowSlotsForReasonCodes(String showSlotsForReasonCodes) {
        this.showSlotsForReasonCodes = showSlotsForReasonCodes;
    }

    public int getLocationSyncInterval() {
        return locationSyncInterval;
    }

    public void setLocationSyncInterval(int locationSyncInterval) {
        this.locationSyncInterval = locationSyncInterval;
    }
}
