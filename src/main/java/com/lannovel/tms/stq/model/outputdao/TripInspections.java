package com.lannovel.tms.stq.model.outputdao;

import java.io.Serializable;
import java.util.Map;

/**
 * One inspection item of a trip:
 * {"name": "screen", "description": "Screen has no cracks", "type": "PHYSICAL",
 *  "config": {"imageFlag": true, "inspectFlag": true}, "result": null}.
 * type is an {@link com.lannovel.tms.model.constants.InspectionType} name. result is null until
 * answered, then a Boolean (switch rows) or a text such as "YES" / "NO" (dialog rows).
 */
public class TripInspections implements Serializable {
    private String name;
    private String description;
    private String type;
    private Map<String, Object> config;
    private Object result;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Read by InspectionUtils to split physical from functional items. */
    public String getType() {
        return type;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
