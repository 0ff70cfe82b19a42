/*
 * Part of the TMS stub server (a stand-in for the TMS backend written for this project): the
 * on-demand trip offer answer that TMSOnDemandDialogActivity sends. Offers live in the state's
 * "onDemandOffers"; ACCEPT assigns a free offer to the driver, REJECT releases it.
 */
package com.lannovel.tms.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.stub.TMSStubServer.Request;

import static com.lannovel.tms.stub.TMSStubServer.failure;
import static com.lannovel.tms.stub.TMSStubServer.str;
import static com.lannovel.tms.stub.TMSStubServer.wrap;

class OnDemandEndpoints {

    private static final String ACCEPT = "AcceptTransportNowApplicationResponse";

    private final TMSStubServer mServer;

    OnDemandEndpoints(TMSStubServer server) {
        mServer = server;
        server.route("POST", "/tms/ondemand/accept", this::answer);
    }

    /** userId, scheduleId, action ACCEPT or REJECT. */
    private Object answer(Request r) {
        String userId = r.param("userId");
        if (mServer.driver(userId) == null) {
            throw failure(404, ACCEPT, "USER_NOT_FOUND", "No driver " + userId);
        }
        JsonObject offer = null;
        for (JsonElement o : mServer.table("onDemandOffers", new JsonArray())) {
            if (o.getAsJsonObject().get("scheduleId").getAsString().equals(r.param("scheduleId"))) {
                offer = o.getAsJsonObject();
            }
        }
        if (offer == null) {
            throw failure(404, ACCEPT, "OFFER_NOT_FOUND", "This trip offer is no longer available");
        }
        String assignedTo = str(offer, "assignedTo");
        if ("ACCEPT".equals(r.param("action"))) {
            if (assignedTo != null && !assignedTo.equals(userId)) {
                throw failure(409, ACCEPT, "OFFER_TAKEN", "This trip has already been taken by another driver");
            }
            offer.addProperty("assignedTo", userId);
        } else if ("REJECT".equals(r.param("action"))) {
            if (userId.equals(assignedTo)) {
                offer.remove("assignedTo");
            }
            if (!offer.has("rejectedBy")) {
                offer.add("rejectedBy", new JsonArray());
            }
            offer.getAsJsonArray("rejectedBy").add(userId);
        } else {
            throw failure(400, ACCEPT, "ACTION_INVALID", "action must be ACCEPT or REJECT");
        }
        JsonObject success = new JsonObject();
        success.add("scheduleId", offer.get("scheduleId"));
        success.addProperty("action", r.param("action"));
        return wrap(ACCEPT, "success", success);
    }
}
