/*
 * Codes and labels for notification kinds; CHAT uses 1003 while the rest run 1 to 3, and getName
 * returns the label rather than name().
 */
package com.lannovel.tms.model.constants;

public enum FCMNotificationType {
    
    FOREGROUND(1,"Foreground"),
    BACKGROUND(2,"Background"),
    SNOOZE(3,"Snooz"),
    CHAT(1003,"chat"),
    ;

    private int value;
    private String name;

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    FCMNotificationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

}
