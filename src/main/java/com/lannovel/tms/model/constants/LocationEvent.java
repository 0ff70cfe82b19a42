/*
 * Names the trip status codes that count as location events; each code equals the OrderStatus
 * value for the same step, such as 9 for OUT_FOR_DELIVERY and 11 for DELIVERED.
 */
package com.lannovel.tms.model.constants;

public enum LocationEvent {
    OUT_FOR_PICKUP(6,"OUT_FOR_PICKUP"),
    REACHED_FOR_PICHUP(25,"REACHED_FOR_PICHUP"),
    PICKUP_COMPLETED(7,"PICKUP_COMPLETED"),
    OUT_FOR_DROP(9,"OUT_FOR_DROP"),
    REACHED_FOR_DROP(24,"REACHED_FOR_DROP"),
    DROP_COMPLETED(11,"DROP_COMPLETED"),

    ;
    private int value;
    private String detail;

    public int getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }

    LocationEvent(int value, String detail) {
        this.value = value;
        this.detail = detail;
    }

    /**
     * Checks the six constants one by one, and since their codes are distinct the order does not
     * change the answer: getEvent(24) returns REACHED_FOR_DROP, and any other code, such as 8,
     * returns null.
     */
    public static String getEvent( int value ){
        if(DROP_COMPLETED.getValue() == value){
            return DROP_COMPLETED.getDetail();
        }
        else if(REACHED_FOR_DROP.getValue() == value){
            return REACHED_FOR_DROP.getDetail();
        }
        else if(OUT_FOR_DROP.getValue() == value){
            return OUT_FOR_DROP.getDetail();
        }
        else if(PICKUP_COMPLETED.getValue() == value){
            return PICKUP_COMPLETED.getDetail();
        }
        else if(REACHED_FOR_PICHUP.getValue() == value){
            return REACHED_FOR_PICHUP.getDetail();
        }
        else if(OUT_FOR_PICKUP.getValue() == value){
            return OUT_FOR_PICKUP.getDetail();
        }
        else
            return null;
    }

}
