/*
 * One selectable reason: a code, its text and a type, plus an isChecked flag that both
 * constructors start as false so nothing is selected at first.
 */
package com.lannovel.tms.model.outputdao;

import java.io.Serializable;

public class Reasons implements Serializable {
    private boolean isChecked;

    public Reasons() {
        isChecked = false;
    }

    public Reasons(Integer reasonCode, String reasonText) {
        isChecked = false;
        this.reasonCode = reasonCode;
        this.reasonText = reasonText;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * reasonType is set only through its setter, since neither constructor takes it; reasonCode is
     * an Integer and can be null.
     */
    private String reasonType;
    private Integer reasonCode;
    private String reasonText;

    public String getReasonType() {
        return reasonType;
    }

    public void setReasonType(String reasonType) {
        this.reasonType = reasonType;
    }

    public Integer getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(Integer reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReasonText() {
        return reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }
}
