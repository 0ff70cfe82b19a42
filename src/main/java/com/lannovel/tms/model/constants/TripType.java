/*
 * Two trip kinds, PICK coded 1 and DROP coded 2, each with a display text from getDetail.
 */
package com.lannovel.tms.model.constants;

public enum  TripType {

    PICK(1,"Pick"),

    DROP(2,"Drop");

    private int value;

    public int getValue(){
        return value;
    }

    public String getDetail(){
        return detail;
    }

    private String detail;

    TripType(int value,String detail){
        this.value  = value;
        this.detail = detail;

    }
}
