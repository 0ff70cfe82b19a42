package com.lannovel.tms.stq.model.outputdao;

import java.io.Serializable;
import java.util.List;

/**
 * Inspection data of a trip, cached under the trip id:
 * {"resources": [TripResource...]}.
 */
public class InspectionResponse implements Serializable {
    private List<TripResource> resources;

    public List<TripResource> getResources() {
        return resources;
    }
}
