/*
 * Part of the TMS stub server (a stand-in for the TMS backend written for this project): the
 * trips of a driver, duty changes, location posts, logout and the app update download that
 * TMSHomeActivity, TMSOnOffDutyActivity, LocationSyncManager and UpdateApk call.
 */
package com.lannovel.tms.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.stub.TMSStubServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.lannovel.tms.stub.TMSStubServer.failure;
import static com.lannovel.tms.stub.TMSStubServer.str;
import static com.lannovel.tms.stub.TMSStubServer.wrap;

class HomeEndpoints {

    /** DriverHistoryType codes. */
    private static final int ON_DUTY = 0;
    private static final int LOGOUT = 3;

    private final TMSStubServer mServer;

    HomeEndpoints(TMSStubServer server) {
        mServer = server;
        server.route("GET", "/tms/trips", this::trips);
        server.route("POST", "/tms/driver/duty", this::duty);
        server.route("POST", "/tms/location", this::location);
        server.route("POST", "/tms/logout", this::logout);
        server.route("GET", "/tms/apk", this::apk);
    }

    /** The trips of table "trips" whose driverId is the driver's, with their current statuses. */
    private Object trips(Request r) {
        JsonObject driver = driver(r);
        JsonArray trips = new JsonArray();
        for (JsonElement trip : mServer.table("trips", new JsonArray())) {
            if (str(driver, "userId").equals(str(trip.getAsJsonObject(), "driverId"))) {
                trips.add(trip);
            }
        }
        return trips;
    }

    /** Goes on or off duty (type: DriverHistoryType; reason: DriverOffDutyReason when going off). */
    private Object duty(Request r) {
        JsonObject driver = driver(r);
        if (r.param("type") == null) {
            throw failure(400, null, "TYPE_MISSING", "type is required");
        }
        driver.addProperty("onDuty", Integer.parseInt(r.param("type")) == ON_DUTY);
        history(driver, r);
        return wrap(null, "success", driver.get("onDuty"));
    }

    /** Keeps every fix and location event in table "locations", so a run can read them. */
    private Object location(Request r) {
        if (r.param("userId") == null || !r.params.has("location")) {
            throw failure(400, null, "LOCATION_MISSING", "userId and location are required");
        }
        mServer.table("locations", new JsonArray()).add(r.params);
        return wrap(null, "success", r.params.get("timestamp"));
    }

    /** Ends the driver's session: off duty and logged out. */
    private Object logout(Request r) {
        JsonObject driver = driver(r);
        driver.addProperty("onDuty", false);
        driver.addProperty("loggedIn", false);
        r.params.addProperty("type", LOGOUT);
        history(driver, r);
        return wrap(null, "success", driver.get("userId"));
    }

    /** The app update: a zip naming the version of the seed's "apk" (sent in parts on a Range request). */
    private Object apk(Request r) {
        JsonObject apk = mServer.table("apk", new JsonObject());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("version.txt");
            // a fixed time, so that every download of the version has the same bytes
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(String.valueOf(str(apk, "versionCode")).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private JsonObject driver(Request r) {
        JsonObject driver = mServer.driver(r.param("userId"));
        if (driver == null) {
            throw failure(404, null, "USER_NOT_FOUND", "No driver " + r.param("userId"));
        }
        return driver;
    }

    /** Appends the change (type, reason, updatedTime) to the driver's "history". */
    private static void history(JsonObject driver, Request r) {
        if (!driver.has("history")) {
            driver.add("history", new JsonArray());
        }
        JsonObject entry = new JsonObject();
        for (String key : new String[]{"type", "reason", "updatedTime"}) {
            if (r.params.has(key)) {
                entry.add(key, r.params.get(key));
            }
        }
        driver.getAsJsonArray("history").add(entry);
    }
}
