/*
 * Part of the TMS stub server (a stand-in for the TMS backend written for this project): the cash
 * handover endpoints that TMSSubmitCashActivity calls. A driver's pending COD transactions and the
 * hub managers of the driver's hub come from the state; a handover needs the OTP generated (by the
 * generate-OTP endpoint) for the chosen manager's mobile, the driver's pending transaction ids and
 * their total, and takes those transactions off the pending list.
 */
package com.lannovel.tms.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovel.tms.stub.TMSStubServer.Request;

import static com.lannovel.tms.stub.TMSStubServer.failure;
import static com.lannovel.tms.stub.TMSStubServer.str;
import static com.lannovel.tms.stub.TMSStubServer.wrap;

class CODEndpoints {

    private static final String PENDING = "getPendingCodTransactionsResponse";
    private static final String USERS = "getCodPaymentAuthorizedUsersResponse";
    private static final String SUBMIT = "SubmitCodTransactionsResponse";

    private final TMSStubServer mServer;

    CODEndpoints(TMSStubServer server) {
        mServer = server;
        server.route("GET", "/tms/cod/pending", this::pending);
        server.route("GET", "/tms/cod/authorized-users", this::authorizedUsers);
        server.route("POST", "/tms/cod/submit", this::submit);
    }

    /** The hub manager whose member key has the value, or null. */
    static JsonObject hubManager(TMSStubServer server, String key, String value) {
        for (JsonElement manager : server.table("hubManagers", new JsonArray())) {
            if (value != null && value.equals(str(manager.getAsJsonObject(), key))) {
                return manager.getAsJsonObject();
            }
        }
        return null;
    }

    /** The driver's transactions not yet handed over, as a JSON array. */
    private Object pending(Request r) {
        return pendingOf(str(driver(r.param("userId"), PENDING), "userId"));
    }

    private JsonArray pendingOf(String driverId) {
        JsonArray pending = new JsonArray();
        for (JsonElement t : mServer.table("codTransactions", new JsonArray())) {
            JsonObject transaction = t.getAsJsonObject();
            if (driverId.equals(str(transaction, "driverId")) && !transaction.has("handedOverTo")) {
                pending.add(transaction);
            }
        }
        return pending;
    }

    /** The managers of the driver's hub: [{userId, name, mobile}]. */
    private Object authorizedUsers(Request r) {
        String hubId = str(driver(r.param("userId"), USERS), "hubId");
        JsonArray users = new JsonArray();
        for (JsonElement m : mServer.table("hubManagers", new JsonArray())) {
            JsonObject manager = m.getAsJsonObject();
            if (hubId != null && hubId.equals(str(manager, "hubId"))) {
                JsonObject user = new JsonObject();
                for (String key : new String[]{"userId", "name", "mobile"}) {
                    user.add(key, manager.get(key));
                }
                users.add(user);
            }
        }
        return users;
    }

    /** Hands the listed pending transactions of payerId to receiverId, checked by the OTP of the receiver's mobile. */
    private Object submit(Request r) {
        JsonObject driver = driver(r.param("payerId"), SUBMIT);
        JsonObject manager = hubManager(mServer, "userId", r.param("receiverId"));
        if (manager == null || !str(manager, "hubId").equals(str(driver, "hubId"))) {
            throw failure(404, SUBMIT, "RECEIVER_NOT_AUTHORIZED", "This user may not receive your cash");
        }
        JsonObject otps = mServer.table("otps", new JsonObject());
        String otpId = r.param("otpId");
        JsonObject otp = otpId == null ? null : otps.getAsJsonObject(otpId);
        if (otp == null || !str(otp, "mobile").equals(str(manager, "mobile"))) {
            throw failure(401, SUBMIT, "OTP_EXPIRED", "OTP has expired, please request a new one");
        }
        if (!str(otp, "code").equals(r.param("otp"))) {
            throw failure(401, SUBMIT, "OTP_MISMATCH", "Incorrect OTP");
        }
        JsonArray pending = pendingOf(str(driver, "userId"));
        JsonArray handed = new JsonArray();
        double total = 0;
        for (JsonElement id : r.params.getAsJsonArray("transactionIds")) {
            JsonObject transaction = null;
            for (JsonElement t : pending) {
                if (t.getAsJsonObject().get("transactionId").getAsLong() == id.getAsLong()) {
                    transaction = t.getAsJsonObject();
                }
            }
            if (transaction == null) {
                throw failure(409, SUBMIT, "TRANSACTION_NOT_PENDING", "Transaction " + id + " is not pending");
            }
            handed.add(transaction);
            total += transaction.get("paidAmount").getAsDouble();
        }
        if (handed.size() == 0 || Math.abs(total - r.params.get("paidAmount").getAsDouble()) > 0.005) {
            throw failure(400, SUBMIT, "AMOUNT_MISMATCH", "The amount does not match the transactions");
        }
        for (JsonElement transaction : handed) {
            transaction.getAsJsonObject().add("handedOverTo", manager.get("userId"));
            transaction.getAsJsonObject().addProperty("handedOverTime", System.currentTimeMillis());
        }
        otps.remove(otpId);
        JsonObject success = new JsonObject();
        success.add("transactionIds", r.params.get("transactionIds"));
        success.addProperty("paidAmount", total);
        return wrap(SUBMIT, "success", success);
    }

    private JsonObject driver(String userId, String wrapper) {
        JsonObject driver = mServer.driver(userId);
        if (driver == null) {
            throw failure(404, wrapper, "USER_NOT_FOUND", "No driver " + userId);
        }
        return driver;
    }
}
