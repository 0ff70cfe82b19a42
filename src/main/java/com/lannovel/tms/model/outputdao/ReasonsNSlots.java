/*
 * Pairs lists of reasons grouped by a string key with lists of slots grouped by a string key. The
 * getters return the stored maps themselves, so changes made through them change this object.
 */
package com.lannovel.tms.model.outputdao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ReasonsNSlots  implements Serializable {
    Map<String, List<Reasons>> reasonTypeData;

    public Map<String, List<Reasons>> getReasonTypeData() {
        return reasonTypeData;
    }

    public void setReasonTypeData(Map<String, List<Reasons>> reasonTypeData) {
        this.reasonTypeData = reasonTypeData;
    }

    Map<String, List<SlotsInfo>> dateSlots;

    public Map<String, List<SlotsInfo>> getDateSlots() {
        return dateSlots;
    }

    public void setDateSlots(Map<String, List<SlotsInfo>> dateSlots) {
        this.dateSlots = dateSlots;
    }


}
