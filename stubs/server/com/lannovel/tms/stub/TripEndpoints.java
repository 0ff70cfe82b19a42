/*
 * Part of the TMS stub server (a stand-in for the TMS backend written for this project): the
 * trip status (with a delivery's rating, COD amount and location), reschedule,
 * reasons-and-slots, scheduling and product dimension endpoints and the chat page that the trip
 * and order detail screens, TMSSignatureActivity, TMSRescheduleNSlotActivity, VolumetricDataUtil
 * and ChatUtils call. (Location events go to HomeEndpoints' location post.) They work on the
 * state's "trips" (TripDetails JSON: the order id is "externalOrderId"), "reasons" (reason type ->
 * reasons) and "slots" (the time slots offered on each of the next "slotDays" days).
 */
package com.lannovel.tms.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.stub.TMSStubServer.Request;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.lannovel.tms.stub.TMSStubServer.failure;
import static com.lannovel.tms.stub.TMSStubServer.str;

class TripEndpoints {

    // OrderStatus and TripStatus codes of the app
    private static final int PENDING_TO_BE_SCHEDULED = 1;
    private static final int HOLD = 28;
    private static final int DELETED = 5;
    private static final int COMPLETED = 3;
    /** PICKUP_COMPLETED, DELIVERED, RTO_PICKUP_COMPLETED, RTO_DELIVERED: the trip is done. */
    private static final List<Integer> TRIP_DONE = Arrays.asList(7, 11, 17, 20);
    /** SchedulingType 1..4 -> PICKUP_SCHEDULED, DELIVERY_SCHEDULED, RTO_PICKUP_SCHEDULED, RTO_DELIVERY_SCHEDULED. */
    private static final int[] SCHEDULED_STATUS = {2, 3, 13, 14};

    private final TMSStubServer mServer;

    TripEndpoints(TMSStubServer server) {
        mServer = server;
        server.route("POST", "/tms/trip/status", this::updateStatus);
        server.route("POST", "/tms/trip/reschedule", this::reschedule);
        server.route("GET", "/tms/trip/reasons-slots", this::reasonsAndSlots);
        server.route("POST", "/tms/trip/schedule", this::schedule);
        server.route("POST", "/tms/product/dimension", this::dimensions);
        server.route("GET", "/tms/chat", this::chat);
        server.route("POST", "/tms/chat", this::chat);
    }

    /** Moves the trip of the order to the sent sub-status; HOLD takes it off the driver's list, a last step completes it. */
    private Object updateStatus(Request r) {
        int subStatus = Integer.parseInt(r.param("subStatus"));
        JsonObject trip = trip(r);
        // the final update of a delivery brings the rating, and a PUDO order the amount and location
        for (String key : new String[]{"rating", "codAmount", "latitude", "longitude"}) {
            if (r.params.has(key)) {
                trip.add(key, r.params.get(key));
            }
        }
        return update(trip, subStatus, subStatus == HOLD);
    }

    /** Back to be scheduled (or the sent sub-status, e.g. return), off the driver's list. */
    private Object reschedule(Request r) {
        String subStatus = r.param("subStatus");
        return update(trip(r), subStatus == null ? PENDING_TO_BE_SCHEDULED : Integer.parseInt(subStatus), true);
    }

    /** The reasons of every type and, keyed dd-MM-yyyy from today on, the slots of each day. */
    private Object reasonsAndSlots(Request r) {
        find(r.param("id"));
        JsonObject slots = new JsonObject();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        int days = mServer.state().has("slotDays") ? mServer.state().get("slotDays").getAsInt() : 3;
        for (int i = 0; i < days; i++, day.add(Calendar.DATE, 1)) {
            slots.add(format.format(day.getTime()), mServer.table("slots", new JsonArray()).deepCopy());
        }
        JsonObject out = new JsonObject();
        out.add("reasonTypeData", mServer.table("reasons", new JsonObject()));
        out.add("dateSlots", slots);
        return out;
    }

    /**
     * Reschedules the order for a known reason; with a date (yyyy-MM-dd), slot and scheduling
     * type it is scheduled on that slot, else it waits to be scheduled. Either way it leaves the
     * driver's list.
     */
    private Object schedule(Request r) {
        JsonObject trip = find(r.param("orderId"));
        String code = r.param("statusReasonCode");
        if (!knownReason(code)) {
            throw failure(400, null, "REASON_UNKNOWN", "No reason " + code);
        }
        trip.addProperty("statusReasonCode", Integer.parseInt(code));
        int subStatus = PENDING_TO_BE_SCHEDULED;
        if (r.param("schedulingDate") != null) {
            String slot = r.param("schedulingSlot");
            if (!knownSlot(slot)) {
                throw failure(400, null, "SLOT_UNKNOWN", "No slot " + slot);
            }
            int type = Integer.parseInt(r.param("schedulingType"));
            subStatus = SCHEDULED_STATUS[type - 1];
            trip.addProperty("schedulingDate", r.param("schedulingDate"));
            trip.addProperty("schedulingSlot", Long.parseLong(slot));
            trip.addProperty("schedulingType", type);
        }
        return update(trip, subStatus, true);
    }

    /** Keeps the dimensions sent for an order under "dimensions". */
    private Object dimensions(Request r) {
        String orderId = r.param("orderId");
        if (orderId == null) {
            throw failure(400, null, "ORDER_ID_MISSING", "orderId is required");
        }
        mServer.table("dimensions", new JsonObject()).add(orderId, r.params.deepCopy());
        return r.params;
    }

    /**
     * The chat page of an order (clientRefId) between the driver and the buyer: its messages, kept
     * under "chats", and a form that posts the driver's next message ("text") back here.
     */
    private Object chat(Request r) {
        String ref = r.param("clientRefId");
        if (ref == null || ref.isEmpty()) {
            throw failure(400, null, "CLIENT_REF_MISSING", "clientRefId is required");
        }
        JsonObject chats = mServer.table("chats", new JsonObject());
        if (!chats.has(ref)) {
            chats.add(ref, new JsonArray());
        }
        if (r.param("text") != null && !r.param("text").isEmpty()) {
            JsonObject message = new JsonObject();
            message.addProperty("from", r.param("driverMobile"));
            message.addProperty("text", r.param("text"));
            chats.getAsJsonArray(ref).add(message);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h3>Order " + esc(ref)
                + ": chat with " + esc(r.param("buyerMobile")) + "</h3>");
        for (JsonElement message : chats.getAsJsonArray(ref)) {
            html.append("<p><b>").append(esc(str(message.getAsJsonObject(), "from"))).append("</b>: ")
                    .append(esc(str(message.getAsJsonObject(), "text"))).append("</p>");
        }
        html.append("<form method=\"post\" action=\"/tms/chat\">");
        for (String key : new String[]{"clientRefId", "driverMobile", "buyerMobile"}) {
            html.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(esc(r.param(key))).append("\">");
        }
        return html.append("<input name=\"text\"><button>Send</button></form></body></html>").toString();
    }

    private static String esc(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonObject trip(Request r) {
        return find(r.param("orderId"));
    }

    private JsonObject find(String orderId) {
        for (JsonElement trip : mServer.table("trips", new JsonArray())) {
            if (orderId != null && orderId.equals(str(trip.getAsJsonObject(), "externalOrderId"))) {
                return trip.getAsJsonObject();
            }
        }
        throw failure(404, null, "ORDER_NOT_FOUND", "No order " + orderId);
    }

    private static JsonObject update(JsonObject trip, int subStatus, boolean offList) {
        trip.addProperty("subStatus", subStatus);
        if (offList) {
            trip.addProperty("tripStatus", DELETED);
        } else if (TRIP_DONE.contains(subStatus)) {
            trip.addProperty("tripStatus", COMPLETED);
        }
        JsonObject out = new JsonObject();
        out.add("orderId", trip.get("externalOrderId"));
        out.addProperty("subStatus", subStatus);
        return out;
    }

    private boolean knownReason(String code) {
        for (Map.Entry<String, JsonElement> type : mServer.table("reasons", new JsonObject()).entrySet()) {
            for (JsonElement reason : type.getValue().getAsJsonArray()) {
                if (String.valueOf(code).equals(str(reason.getAsJsonObject(), "reasonCode"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean knownSlot(String id) {
        for (JsonElement slot : mServer.table("slots", new JsonArray())) {
            if (String.valueOf(id).equals(str(slot.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }
}
