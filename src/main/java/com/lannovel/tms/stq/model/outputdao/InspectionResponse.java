package com.lannovel.tms.stq.model.outputdao;

import java.io.Serializable;
import java.util.List;

/**
 * Inspection data of a trip, cached under the trip id:
 * {"resources": [TripResource...], "inspections": [TripInspections...]}.
 */
public class InspectionResponse implements Serializable {
    private List<TripResource> resources;
    private List<TripInspections> inspections;

    public List<TripResource> getResources() {
        return resources;
    }

    /** Read by InspectionUtils. */
    public List<TripInspections> getInspections() {
        return inspections;
    }
}
