/*
 * Holds the list of AppErrorResponse entries from a response; the list is null until set.
 */
package com.lannovel.tms.model.outputdao;

import java.io.Serializable;
import java.util.List;

public class OnDemandResponse implements Serializable {
    private List<AppErrorResponse> errors;

    public List<AppErrorResponse> getErrors() {
        return errors;
    }

    public void setErrors(List<AppErrorResponse> errors) {
        this.errors = errors;
    }
}
