/*
 * Part of the TMS stub server (a stand-in for the TMS backend written for this project): the
 * inspection endpoints of order type 99 trips that TMSBaseTripDetailsActivity,
 * ResourceDownloadService, TMSInspectionListActivity and TMSInspectionActivity call: the
 * inspection, its resource files, cancellation reasons, the graded price and cancel order.
 */
package com.lannovel.tms.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.stub.TMSStubServer.Request;

import java.util.Iterator;
import java.util.Map;

import static com.lannovel.tms.stub.TMSStubServer.failure;
import static com.lannovel.tms.stub.TMSStubServer.str;
import static com.lannovel.tms.stub.TMSStubServer.wrap;

class InspectionEndpoints {

    private static final String PRICE = "getGradationPriceResponse";

    private final TMSStubServer mServer;

    InspectionEndpoints(TMSStubServer server) {
        mServer = server;
        server.route("GET", "/tms/inspection", this::inspection);
        server.route("POST", "/tms/reasons", this::reasons);
        server.route("POST", "/tms/inspection/price", this::price);
        server.route("POST", "/tms/order/cancel", this::cancelOrder);
        // Each resource is served under its name; the file a phone gets is the resource's JSON entry.
        for (JsonElement resource : inspectionTable().getAsJsonArray("resources")) {
            server.route("GET", "/tms/resources/" + str(resource.getAsJsonObject(), "name"), r -> resource);
        }
    }

    private JsonObject inspectionTable() {
        JsonObject inspection = mServer.table("inspection", new JsonObject());
        for (String list : new String[]{"resources", "inspections"}) {
            if (!inspection.has(list)) {
                inspection.add(list, new JsonArray());
            }
        }
        return inspection;
    }

    /** The checks (name, description, type, config flags) and the resources they need. */
    private Object inspection(Request r) {
        return inspectionTable();
    }

    /** The reason groups ({"Cancellation Reason": {code: text}}) of every reasonType asked for. */
    private Object reasons(Request r) {
        JsonObject byType = mServer.table("cancellationReasons", new JsonObject());
        JsonObject out = new JsonObject();
        JsonElement types = r.params.get("reasonType");
        for (JsonElement type : types == null || !types.isJsonArray() ? new JsonArray() : types.getAsJsonArray()) {
            JsonObject groups = byType.getAsJsonObject(type.getAsString());
            if (groups != null) {
                groups.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    /**
     * The lead's base price less the deduction of every check marked (true) and every
     * test of the report that FAILed; a check's deduction is given with it in the inspection.
     */
    private Object price(Request r) {
        JsonObject lead = mServer.table("leads", new JsonObject()).getAsJsonObject(String.valueOf(r.param("leadId")));
        if (lead == null) {
            throw failure(404, PRICE, "LEAD_NOT_FOUND", "No lead " + r.param("leadId"));
        }
        long price = lead.get("basePrice").getAsLong();
        JsonElement inspections = r.params.get("inspections");
        if (inspections != null && inspections.isJsonObject()) {
            for (Map.Entry<String, JsonElement> answer : inspections.getAsJsonObject().entrySet()) {
                price -= answer.getValue().getAsBoolean() ? deduction(answer.getKey()) : 0;
            }
        }
        JsonElement report = r.params.get("report");
        JsonElement tests = report != null && report.isJsonObject() ? report.getAsJsonObject().get("tests_performed") : null;
        for (JsonElement test : tests != null && tests.isJsonArray() ? tests.getAsJsonArray() : new JsonArray()) {
            if ("FAIL".equalsIgnoreCase(str(test.getAsJsonObject(), "value"))) {
                price -= deduction(str(test.getAsJsonObject(), "key"));
            }
        }
        JsonObject success = new JsonObject();
        success.addProperty("graditionPrice", Math.max(0, price));
        return wrap(PRICE, "success", success);
    }

    private long deduction(String checkName) {
        for (JsonElement check : inspectionTable().getAsJsonArray("inspections")) {
            if (check.getAsJsonObject().get("name").getAsString().equals(checkName)) {
                return check.getAsJsonObject().get("deduction").getAsLong();
            }
        }
        return 0;
    }

    /**
     * Takes the order's trip (its externalOrderId, the app's orderId) off the drivers' lists and
     * keeps the cancellation with its reason.
     */
    private Object cancelOrder(Request r) {
        String orderId = r.param("orderId");
        for (Iterator<JsonElement> trips = mServer.table("trips", new JsonArray()).iterator(); trips.hasNext(); ) {
            JsonObject trip = trips.next().getAsJsonObject();
            if (orderId != null && orderId.equals(str(trip, "externalOrderId"))) {
                trips.remove();
                JsonObject cancel = new JsonObject();
                for (String key : new String[]{"orderId", "updatedBy", "statusReasonText", "statusReasonCode"}) {
                    cancel.add(key, r.params.get(key));
                }
                mServer.table("cancelledOrders", new JsonArray()).add(cancel);
                return wrap(null, "success", cancel);
            }
        }
        throw failure(404, null, "ORDER_NOT_FOUND", "No open order " + orderId);
    }
}
