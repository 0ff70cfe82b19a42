package com.lannovel.tms.model.outputdao;

import java.io.Serializable;

/**
 * One entry of a response's "errors" list: {"message": "..."}.
 */
public class AppErrorResponse implements Serializable {
    private String message;

    public String getMessage() {
        return message;
    }
}
