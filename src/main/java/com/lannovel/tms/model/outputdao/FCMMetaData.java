/*
 * Holds three strings read from JSON keys of the same name: a force-upgrade version, its URL and a
 * schedule id. The version is kept as text, so any comparison with an installed version is left to
 * callers, and an absent key leaves its field null.
 */
package com.lannovel.tms.model.outputdao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FCMMetaData implements Serializable {
    @SerializedName("forceUpgradeVersion")
    @Expose
    String forceUpgradeVersion;
    @SerializedName("forceUpgradeUrl")
    @Expose
    String forceUpgradeUrl;
    @SerializedName("scheduleId")
    @Expose
    String scheduleId;

    public String getForceUpgradeVersion() {
        return forceUpgradeVersion;
    }

    public void setForceUpgradeVersion(String forceUpgradeVersion) {
        this.forceUpgradeVersion = forceUpgradeVersion;
    }

    public String getForceUpgradeUrl() {
        return forceUpgradeUrl;
    }

    public void setForceUpgradeUrl(String forceUpgradeUrl) {
        this.forceUpgradeUrl = forceUpgradeUrl;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }
}
