/*
 * toString returns the display text, so Enum.valueOf needs PHYSICAL, not the printed Physical.
 */
package com.lannovel.tms.model.constants;

public enum InspectionType {
    PHYSICAL("Physical"),
    FUNCTIONAL("Functional");

    private final String text;

    InspectionType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
