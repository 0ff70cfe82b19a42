/*
 * Pairs each dispatch direction with a code from 1 to 7, in declaration order, and a display
 * label.
 */
package com.lannovel.tms.model.constants;

/**
 * Defining DispatchType
 */
public enum DispatchType {

    SELLER_TO_BUYER(1, "Scheduled Pickup"),
    BUYER_TO_SELLER(2, "RTO Scheduled Pickup"),
    SELLER_TO_HUB(3, "Scheduled Pickup"),
    BUYER_TO_HUB(4, "RTO Scheduled Pickup"),
    HUB_TO_SELLER(5, "RTO Scheduled Delivery"),
    HUB_TO_BUYER(6, "Scheduled Delivery"),
    HUB_TO_HUB(7, ""),
    ;

    private int dispatchType;
    private String type;

    public int getValue() {
        return dispatchType;
    }

    /**
     * Labels repeat, since SELLER_TO_BUYER and SELLER_TO_HUB both read Scheduled Pickup, so only
     * getValue identifies a constant.
     */
    public String getDetail() {
        return type;
    }

    DispatchType( int dispatchType, String type) {
        this.dispatchType = dispatchType;
        this.type = type;
    }
}
