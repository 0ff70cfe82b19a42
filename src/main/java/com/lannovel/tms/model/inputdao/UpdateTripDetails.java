/*
 * Carries one trip status update for an order: who made it, when, the new sub-status, payment and
 * amount values, a position and a rating. It is either built empty and filled through setters, or
 * built with the nine-argument constructor, which leaves the other fields at their defaults.
 * equals and hashCode let a copy rebuilt from stored data match the original by order, sub-status
 * and time.
 */
package com.lannovel.tms.model.inputdao;

import java.io.Serializable;

public class UpdateTripDetails implements Serializable
{
    /**
     * Fields without private can be read and written by any class in this package without going
     * through the setters.
     */
    String orderId;
    int subStatus;
    long updatedTime;
    String updatedBy;
    long tripId;
    long balanceAmount;
    /**
     * Boxed fields such as paymentType and clientRefId can be null, while primitive ones such as
     * balanceAmount default to 0.
     */
    Integer paymentType;
    String stqMobileType;
    private Long codAmount;
    Long clientRefId;
    /**
     * Coordinates are kept as strings, so nothing here checks that they are numbers.
     */
    private String latitude;
    private String longitude;
    private Integer orderType;
    private Integer tripType;
    /**
     * rating stays 0 unless setRating is called; neither constructor sets it.
     */
    float rating;

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }



    public UpdateTripDetails() {
        super();
    }
    /**
     * subState is stored in subStatus and stqType in stqMobileType, and the primitive clientRefId
     * is boxed into the Long field; codAmount, latitude, longitude, orderType, tripType and rating
     * stay unset.
     */
    public UpdateTripDetails(String orderId, int subState, long updatedTime,String updatedBy,
                             long tripId, long balanceAmount, Integer paymentType, long clientRefId, String stqType) {

        super();
        this.orderId = orderId;
        this.subStatus = subState;
        this.updatedTime = updatedTime;
        this.updatedBy = updatedBy;
        this.tripId = tripId;
        this.balanceAmount = balanceAmount;
        this.paymentType = paymentType;
        this.clientRefId = clientRefId;
        this.stqMobileType = stqType;
    }
    public Long getClientRefId() {
        return clientRefId;
    }

    public void setClientRefId(Long clientRefId) {
        this.clientRefId = clientRefId;
    }

    public long getBalanceAmount() {
        return balanceAmount;
    }
    public void setBalanceAmount(long balanceAmount) {
        this.balanceAmount = balanceAmount;
    }
    public Integer getPaymentType() {
        return paymentType;
    }
    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public int getSubStatus() {
        return subStatus;
    }
    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }
    public long getUpdatedTime() {
        return updatedTime;
    }
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
    public String getUpdatedBy() {
        return updatedBy;
    }
    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
    public long getTripId() {
        return tripId;
    }
    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getStqMobileType() {
        return stqMobileType;
    }

    public void setStqMobileType(String stqMobileType) {
        this.stqMobileType = stqMobileType;
    }

    public Long getCodAmount() {
        return codAmount;
    }

    public void setCodAmount(Long codAmount) {
        this.codAmount = codAmount;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Integer getTripType() {
        return tripType;
    }

    public void setTripType(Integer tripType) {
        this.tripType = tripType;
    }

    /**
     * The same update: the same order moved to the same sub-status at the same time. A queued
     * update read back from preferences is a new object, and PreferenceUtils.removeUpdateTripDetails
     * finds it by this.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check; a
        // subclass instance can still match.
        if (!(o instanceof UpdateTripDetails)) {
            return false;
        }
        UpdateTripDetails other = (UpdateTripDetails) o;
        // orderId goes through String.valueOf, so a null id compares as the text "null" instead of
        // throwing.
        return subStatus == other.subStatus && updatedTime == other.updatedTime
                && String.valueOf(orderId).equals(String.valueOf(other.orderId));
    }

    @Override
    public int hashCode() {
        // updatedTime is left out, but equal objects share orderId and subStatus, so their hashes
        // still agree; for orderId "A" and subStatus 3 the hash is 65 * 31 + 3 = 2018.
        return String.valueOf(orderId).hashCode() * 31 + subStatus;
    }
}
