/*
 * Two tabs, TRIP coded 0 and COMPLETED coded 1, each with a display text read through getDetail.
 */
package com.lannovel.tms.model.constants;

public enum  TripTab {

    TRIP(0,"Trip"),

    COMPLETED(1,"Completed");

    private int value;

    public int getValue(){
        return value;
    }

    public String getDetail(){
        return detail;
    }

    private String detail;

    TripTab(int value,String detail){
        this.value  = value;
        this.detail = detail;

    }
}
