/*
 * Picks which cached reason entries a screen shows, and parses cancellation reasons out of a raw
 * server response. getCurrentReasonsList takes the reasons stored for a reason type via
 * getCurrentReasons. It then keeps those matching the trip's category from getReasonCategory, or
 * the common category. getCancellationReasons works only on the string it is given and does not
 * touch stored data.
 */
package com.lannovel.tms.utils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lannovel.tms.model.constants.DispatchType;
import com.lannovel.tms.model.constants.ReasonsCategory;
import com.lannovel.tms.model.constants.TripType;
import com.lannovel.tms.model.outputdao.Reasons;
import com.lannovel.tms.model.outputdao.ReasonsNSlots;
import com.lannovel.tms.model.outputdao.TripDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReasonsUtils {

    /**
     * Returns null when no reasons exist for reasonType, otherwise a list that may be empty. With
     * a null trip the category is null, and equalsIgnoreCase(null) is false, so only COMMON
     * reasons remain.
     */
    public static List<Reasons> getCurrentReasonsList(String reasonType, TripDetails tripDetails) {
        List<Reasons> reasonsList = getCurrentReasons(reasonType);
        List<Reasons> showReasonsList = null;
        String reasonTypeCategory = getReasonCategory(tripDetails);
        if (reasonsList != null && !reasonsList.isEmpty()) {
            showReasonsList = new ArrayList<>();
            for (Reasons reasons : reasonsList) {
                if (reasons.getReasonType().equalsIgnoreCase(reasonTypeCategory) || reasons.getReasonType().equalsIgnoreCase(ReasonsCategory.COMMON.getDetail())) {
                    // Clears the selection flag on each kept item; these objects are fresh copies,
                    // because getReasonsNSlots parses the stored JSON anew on every call.
                    reasons.setChecked(false);
                    showReasonsList.add(reasons);
                }
            }
        }
        return showReasonsList;
    }

    /**
     * Seller-to-buyer trips split by trip type: a PICK trip maps to SELLER and any other to BUYER.
     * Seller-to-hub and hub-to-seller map to SELLER, hub-to-buyer maps to BUYER, and any other
     * dispatch type falls back to SELLER. A null trip gives null.
     */
    private static String getReasonCategory(TripDetails tripDetails){

        String reasonCategory=null;
        if (tripDetails != null) {
            if (tripDetails.getDispatchType() == DispatchType.SELLER_TO_BUYER.getValue()) {
                if (tripDetails.getTripType() == TripType.PICK.getValue())
                    reasonCategory =  ReasonsCategory.SELLER.getDetail();
                else
                    reasonCategory =  ReasonsCategory.BUYER.getDetail();

            } else if (tripDetails.getDispatchType() == DispatchType.SELLER_TO_HUB.getValue()) {
                reasonCategory = ReasonsCategory.SELLER.getDetail();
            } else if (tripDetails.getDispatchType() == DispatchType.HUB_TO_SELLER.getValue()) {
                reasonCategory = ReasonsCategory.SELLER.getDetail();
            } else if (tripDetails.getDispatchType() == DispatchType.HUB_TO_BUYER.getValue()) {
                reasonCategory = ReasonsCategory.BUYER.getDetail();
            } else {
                reasonCategory = ReasonsCategory.SELLER.getDetail();
            }
        }
        return reasonCategory;
    }

    /**
     * Matches the map key ignoring case, so "cancel" finds a key "CANCEL"; if two keys differ only
     * by case, the last one iterated wins. Returns the map's own list, or null.
     */
    public static List<Reasons> getCurrentReasons(String reasonType) {

        List<Reasons> reasonsList = null;
        ReasonsNSlots reasonsNSlots = PreferenceUtils.getReasonsNSlots();
        if (reasonsNSlots != null) {
            Map<String, List<Reasons>> reasonTypeData = reasonsNSlots.getReasonTypeData();
            if (reasonTypeData != null && !reasonTypeData.isEmpty()) {
                Set<String> keys = reasonTypeData.keySet();
                for (String key : keys) {
                    if (key.equalsIgnoreCase(reasonType)) {
                        reasonsList = reasonTypeData.get(key);
                    }
                }
            }
        }
        return reasonsList;
    }

    /**
     * Expects an object of objects that map string ids to reason text; a null or empty response
     * yields an empty list, never null.
     */
    public static List<Reasons> getCancellationReasons(String response){

        List<Reasons> filteredList = new ArrayList<>();

        Type rType = new TypeToken<Map<String, LinkedTreeMap<String, String>>>() {
        }.getType();
        Map<String, LinkedTreeMap<String, String>> map = new Gson().fromJson(response, rType);

        if (map != null && !map.isEmpty()) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                if (key.equalsIgnoreCase("Cancellation Reason")) {
                    LinkedTreeMap<String, String> reasonsMap = map.get(key);
                    if (reasonsMap != null && !reasonsMap.isEmpty()) {
                        Set<String> reasonsKeysSet = reasonsMap.keySet();
                        for (String reasonKey : reasonsKeysSet) {
                            String reason = reasonsMap.get(reasonKey);
                            // The "Seller" test is case-sensitive, and keys that are not integers
                            // are dropped by the catch. For example, {"Cancellation
                            // Reason":{"3":"Seller not available","x":"Seller busy","4":"Buyer
                            // refused"}} gives only Reasons(3, "Seller not available").
                            if (reason != null && reason.contains("Seller")) {
                                Integer reasonId = null;
                                try {
                                    reasonId = Integer.parseInt(reasonKey);
                                    filteredList.add(new Reasons(reasonId, reason));
                                } catch (Exception e) {

                                }

                            }
                        }
                    }
                }
            }
        }
        return filteredList;
    }

}
