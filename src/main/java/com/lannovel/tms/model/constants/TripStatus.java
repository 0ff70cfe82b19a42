/*
 * Trip states, each with an int code and a display text; codes run 1 to 6, and NO_CHANGE uses 100
 * but shares NEW's text "New".
 */
package com.lannovel.tms.model.constants;

public enum  TripStatus {

    NEW(1,"New"),

    ASSIGNED(2,"Assigned"),

    COMPLETED(3,"Completed"),

    FAILED(4,"Failed"),

    DELETED(5,"Deleted"),

    RETURED_COMPLETED(6, "Retured Comptete"),

    NO_CHANGE(100,"New");

    private int value;

    public int getValue(){
        return value;
    }

    public String getDetail(){
        return detail;
    }

    private String detail;

    TripStatus(int value,String detail){
        this.value  = value;
        this.detail = detail;

    }
}
