/*
 * Nests one OnDemandResponse under a field whose name starts with a capital letter, so a
 * name-based JSON mapper expects a key spelled the same way.
 */
package com.lannovel.tms.model.outputdao;

import java.io.Serializable;

public class OnDemandResponseWrapper implements  Serializable{
    OnDemandResponse AcceptTransportNowApplicationResponse;

    public OnDemandResponse getAcceptTransportNowApplicationResponse() {
        return AcceptTransportNowApplicationResponse;
    }

    public void setAcceptTransportNowApplicationResponse(OnDemandResponse acceptTransportNowApplicationResponse) {
        AcceptTransportNowApplicationResponse = acceptTransportNowApplicationResponse;
    }
}
