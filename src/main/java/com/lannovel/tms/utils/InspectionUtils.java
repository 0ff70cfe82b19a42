package com.lannovel.tms.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lannovel.tms.model.constants.InspectionType;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.stq.model.outputdao.TripInspections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and answers the inspection items of a trip. They sit in the inspection response cached
 * under the trip id ({"resources": [...], "inspections": [...]}); saved answers are written back
 * into that same cached response.
 */
public class InspectionUtils {

    private static final Gson GSON = new Gson();

    /** Every item of the trip, answers included; empty when nothing is cached. */
    public static List<TripInspections> getTripInspection(String tripId) {
        JsonElement items = getCachedInspection(tripId).get("inspections");
        List<TripInspections> list = items == null ? null
                : GSON.<List<TripInspections>>fromJson(items, new TypeToken<List<TripInspections>>() {}.getType());
        return list == null ? new ArrayList<TripInspections>() : list;
    }

    public static List<TripInspections> getPhysicalInspection(String tripId) {
        return filter(getTripInspection(tripId), InspectionType.PHYSICAL);
    }

    public static List<TripInspections> getFunctionalInspection(String tripId) {
        return filter(getTripInspection(tripId), InspectionType.FUNCTIONAL);
    }

    /** Replaces the trip's items of that type with the given (answered) list. */
    public static void saveInspection(List<TripInspections> list, String tripId, InspectionType type) {
        JsonObject response = getCachedInspection(tripId);
        List<TripInspections> items = getTripInspection(tripId);
        items.removeAll(filter(items, type));
        if (list != null) {
            items.addAll(list);
        }
        response.add("inspections", GSON.toJsonTree(items));
        PreferenceUtils.setString(tripId, response.toString());
    }

    /** A scanner report is usable once it carries the tests it performed. */
    public static boolean isValidLannovelXReport(NanoLannovelXReport report) {
        return report != null && report.getReport() != null
                && TMSUtils.isValidList(report.getReport().getTests_performed());
    }

    /** Every item by name: true when marked (a switch on, or "YES" in the inspect dialog). */
    public static Map<String, Boolean> getQuikxInspectionMap(List<TripInspections> list) {
        Map<String, Boolean> map = new LinkedHashMap<>();
        if (list != null) {
            for (TripInspections item : list) {
                map.put(item.getName(), isMarked(item));
            }
        }
        return map;
    }

    /** The physical items by name: true when marked as a defect. */
    public static Map<String, Boolean> getQuikxPhysicalInspectionMap(List<TripInspections> list) {
        return getQuikxInspectionMap(filter(list, InspectionType.PHYSICAL));
    }

    /** The functional answers as a report: each item a test that FAILs when marked, else PASSes. */
    public static NanoLannovelXReport getQuikrxManualReport(List<TripInspections> list) {
        List<NanoLannovelXReport.Key_value> tests = new ArrayList<>();
        for (TripInspections item : filter(list, InspectionType.FUNCTIONAL)) {
            tests.add(new NanoLannovelXReport.Key_value(item.getName(), isMarked(item) ? "FAIL" : "PASS"));
        }
        NanoLannovelXReport.NanoSubLannovelReport subReport = new NanoLannovelXReport.NanoSubLannovelReport();
        subReport.setDevice_info(new ArrayList<NanoLannovelXReport.Key_value>());
        subReport.setTests_performed(tests);
        NanoLannovelXReport report = new NanoLannovelXReport();
        report.setReport(subReport);
        return report;
    }

    private static boolean isMarked(TripInspections item) {
        Object result = item.getResult();
        return Boolean.TRUE.equals(result) || "YES".equalsIgnoreCase(String.valueOf(result));
    }

    private static List<TripInspections> filter(List<TripInspections> list, InspectionType type) {
        List<TripInspections> filtered = new ArrayList<>();
        if (list != null) {
            for (TripInspections item : list) {
                if (type.name().equalsIgnoreCase(item.getType())) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    private static JsonObject getCachedInspection(String tripId) {
        String inspection = PreferenceUtils.getString(tripId, null);
        return TextUtils.isEmpty(inspection) ? new JsonObject() : JsonParser.parseString(inspection).getAsJsonObject();
    }
}
