package com.lannovel.tms.model.inputdao;

/**
 * Outcome of the app update download: success flag and the message shown to the driver.
 */
public class Result {
    private boolean isSuccess;
    private String message;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
