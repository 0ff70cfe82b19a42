/*
 * Checks InspectionUtils against a trip's inspection JSON, which is stored with PreferenceUtils
 * under the trip id before any read. The items are split into physical and functional lists,
 * answers are saved back one type at a time, and the merged list feeds the physical answer map and
 * the manual report. Separate tests pin how dialog answers become booleans and when a report
 * counts as valid.
 */
package com.lannovel.tms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lannovel.tms.model.constants.InspectionType;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.stq.model.outputdao.TripInspections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InspectionUtilsTest {

    /**
     * Four items under mixed type spellings: screen and body are physical (one upper, one lower
     * case), camera and speaker are functional, and a resources entry sits beside them.
     */
    private static final String INSPECTION = "{\"resources\":[{\"name\":\"scanner.apk\",\"type\":\"apk\"}],\"inspections\":["
            + "{\"name\":\"screen\",\"type\":\"PHYSICAL\"},{\"name\":\"camera\",\"type\":\"FUNCTIONAL\"},"
            + "{\"name\":\"body\",\"type\":\"physical\"},{\"name\":\"speaker\",\"type\":\"FUNCTIONAL\"}]}";

    @Test
    public void itemsSplitByTypeAndSavedAnswersReplaceOnlyTheirType() {
        PreferenceUtils.setString("11001", INSPECTION);
        List<TripInspections> physical = InspectionUtils.getPhysicalInspection("11001");
        // Getting two physical items shows the type match ignores case, since body is written in
        // lower case; body comes second, after screen, in stored order.
        assertEquals(2, physical.size());
        assertEquals("body", physical.get(1).getName());
        physical.get(1).setResult(true);
        // Saving with PHYSICAL must leave the stored functional items in place, which the later
        // count of four confirms.
        InspectionUtils.saveInspection(physical, "11001", InspectionType.PHYSICAL);
        List<TripInspections> functional = InspectionUtils.getFunctionalInspection("11001");
        functional.get(0).setResult(true);
        functional.get(1).setResult(false);
        InspectionUtils.saveInspection(functional, "11001", InspectionType.FUNCTIONAL);

        List<TripInspections> all = InspectionUtils.getTripInspection("11001");
        assertEquals(4, all.size());
        // screen was never answered and reads false, while body was set true; only the physical
        // items appear, in stored order.
        assertEquals("{screen=false, body=true}", InspectionUtils.getQuikxPhysicalInspectionMap(all).toString());
        // The resources stay cached beside the answers.
        assertEquals("scanner.html", TMSUtils.getResourceName(PreferenceUtils.getString("11001", null)));
        // Only the functional items are reported, camera then speaker, with an empty device_info
        // array.
        assertEquals("{\"report\":{\"device_info\":[],\"tests_performed\":[{\"key\":\"camera\",\"value\":\"FAIL\"},"
                + "{\"key\":\"speaker\",\"value\":\"PASS\"}]}}", new Gson().toJson(InspectionUtils.getQuikrxManualReport(all)));
        // Trip 11002 was never stored, so the lookup gives an empty list rather than null.
        assertTrue(InspectionUtils.getTripInspection("11002").isEmpty());
    }

    @Test
    public void dialogAnswersCountAsMarkedOnlyWhenYes() {
        // Results arrive as the string YES, the string NO, a boolean or not at all; only YES and
        // true end up true.
        List<TripInspections> items = new Gson().fromJson("[{\"name\":\"a\",\"result\":\"YES\"},{\"name\":\"b\",\"result\":\"NO\"},"
                + "{\"name\":\"c\"},{\"name\":\"d\",\"result\":true}]", new com.google.gson.reflect.TypeToken<List<TripInspections>>() {}.getType());
        Map<String, Boolean> map = InspectionUtils.getQuikxInspectionMap(items);
        // The printed map keeps the order of the input list.
        assertEquals("{a=true, b=false, c=false, d=true}", map.toString());
    }

    @Test
    public void aReportIsValidOnlyWithTestsPerformed() {
        // Null, a fresh report with nothing set, and an empty tests_performed list are all
        // rejected; a single entry is enough to pass.
        assertFalse(InspectionUtils.isValidLannovelXReport(null));
        assertFalse(InspectionUtils.isValidLannovelXReport(new NanoLannovelXReport()));
        assertFalse(InspectionUtils.isValidLannovelXReport(new Gson().fromJson("{\"report\":{\"tests_performed\":[]}}", NanoLannovelXReport.class)));
        assertTrue(InspectionUtils.isValidLannovelXReport(new Gson().fromJson(
                "{\"report\":{\"tests_performed\":[{\"key\":\"camera\",\"value\":\"PASS\"}]}}", NanoLannovelXReport.class)));
    }
}
