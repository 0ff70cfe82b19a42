package com.lannovel.tms.model.inputdao;

import java.io.Serializable;

/**
 * A reschedule made offline, queued in preferences as JSON until it can be sent. The keys match
 * those of {@link UpdateTripDetails}.
 */
public class RescheduleTripDetails implements Serializable {
    private String orderId;
    private long updatedTime;
    private String updatedBy;
    private long tripId;
    /** Left null (and out of the JSON) for a plain reschedule, as the online request leaves it out. */
    private Integer subStatus;

    public RescheduleTripDetails(String orderId, long updatedTime, String updatedBy, long tripId) {
        this.orderId = orderId;
        this.updatedTime = updatedTime;
        this.updatedBy = updatedBy;
        this.tripId = tripId;
    }

    public long getTripId() {
        return tripId;
    }

    public void setSubStatus(Integer subStatus) {
        this.subStatus = subStatus;
    }
}
