/*
 * Like ReasonsNSlots, but each group of reasons is a map from an Integer to a String, the same
 * pairing as reasonCode and reasonText in Reasons, without the selection flag or type; dateSlots
 * has the same shape in both.
 */
package com.lannovel.tms.model.outputdao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ReasonsNSlotsDetails  implements Serializable {
    Map<String, Map<Integer, String>> reasonTypeData;

    public Map<String, Map<Integer, String>> getReasonTypeData() {
        return reasonTypeData;
    }

    public void setReasonTypeData(Map<String, Map<Integer, String>> reasonTypeData) {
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
