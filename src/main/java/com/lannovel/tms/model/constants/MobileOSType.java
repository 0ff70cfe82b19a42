/*
 * toString gives the reported OS text; OTHERS prints NON ANDROID, unlike its constant name.
 */
package com.lannovel.tms.model.constants;

public enum MobileOSType {

    ANDROID("ANDROID"),
    OTHERS("NON ANDROID");

    private final String text;

    MobileOSType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
