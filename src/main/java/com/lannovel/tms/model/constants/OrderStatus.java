/*
 * Gives each order state a numeric code and display text. The codes are unique and cover 0 to 32
 * and 38 to 40, but they are not in declaration order, so ordinal() and getValue() differ:
 * PICKUP_COMPLETED has ordinal 10 but value 7. There is no reverse lookup from a code.
 */
package com.lannovel.tms.model.constants;

/**
 * declaring all OrderStatus
 */
public enum OrderStatus {

    NEW_TO_BE_SCHEDULED(0, "To be scheduled"),
    PENDING_TO_BE_SCHEDULED(1, "To be rescheduled"),
    PICKUP_SCHEDULED(2, "Pickup scheduled"),
    DELIVERY_SCHEDULED(3, "Delivery scheduled"),
    SCHEDULE_COMPLETED(4, "Schedule completed"),
    SCHEDULED_WITH_VENDOR(5, "Scheduled with vendor"),
    OUT_FOR_PICKUP(6, "Out for pickup"),
    /**
     * These three assignment states come right after OUT_FOR_PICKUP in values() order but carry 38
     * to 40, so iterating values() does not give ascending codes.
     */
    FE_ASSIGNED(38, "FE Assigned"),
    PICKUP_FE_ASSIGNED(39, "Pickup FE Assigned"),
    DROP_FE_ASSIGNED(40, "Drop FE Assigned"),
    PICKUP_COMPLETED(7, "Pickup completed"),
    REACHED_HUB(8, "Reached Hub"),
    OUT_FOR_DELIVERY(9, "Out for delivery"),
    DISPATCHED_WITH_VENDOR(10, "Dispathed with vendor"),
    DELIVERED(11, "Delivered"),
    RTO_TO_BE_SCHEDULED(12, "Return to be scheduled"),
    RTO_PICKUP_SCHEDULED(13, "Return pickup scheduled"),
    RTO_DELIVERY_SCHEDULED(14, "Return delivery scheduled"),
    RTO_SCHEDULE_COMPLETED(15, "Return schedule completed"),
    RTO_OUT_FOR_PICKUP(16, "Out for return pickup"),
    RTO_PICKUP_COMPLETED(17, "Return pickup completed"),
    RTO_REACHED_HUB(18, "Return reached hub"),
    RTO_OUT_FOR_DELIVERY(19, "Out for return delivery"),
    RTO_DELIVERED(20, "Return completed"),
    CANCELED(21, "Canceled"),
    LOST_IN_TRANSIT(22, "Lost in transit"),
    DISPATCH_CREATED(23, "Dispatch created"),
    REACHED_DELIVERY(24, "Reached for Delivery"),
    REACHED_PICKUP(25, "Reached for Pickup"),
    RTO_REACHED_DELIVERY(26, "Reached for return Delivery"),
    RTO_REACHED_PICKUP(27, "Reached for return Pickup"),
    HOLD(28, "On Hold"),
    RTO_DISPATCH_CREATED(29, "Return dispatch created"),
    VENDOR_SELF_SCHEDULING_IN_PROGRESS(30, "Self scheduling with vendor in progress"),
    DELIVERY_RESCHEDULED_PENDING(31, "After pickup scheduling pending"),
    RTO_DELIVERY_RESCHEDULED_PENDING(32, "RTO After pickup scheduling pending"),
    ;

    private int status;
    private String text;

    public int getValue() {
        return status;
    }

    public String getDetail() {
        return text;
    }

    /**
     * The fields are set only here, so each constant's code and text stay fixed.
     */
    OrderStatus(int status, String text) {
        this.status = status;
        this.text = text;
    }

}
