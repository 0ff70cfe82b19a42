/*
 * A stand-in for the TMS backend, written for this project, for tests and local runs. The real
 * backend cannot be had, so this small HTTP server on 127.0.0.1 does its work for real: state is
 * kept in memory, seeded from a JSON document given at start (see stubs/server/seed.json), and
 * every answer is computed from the request and that state.
 *
 * It serves the paths that follow AppUrls.BASE_URL (e.g. "/tms/login"). Endpoints are grouped in
 * classes that register their handlers with one line each: route("POST", "/tms/login", this::login).
 * Run alone: java com.lannovel.tms.stub.TMSStubServer [seed.json] [port]
 */
package com.lannovel.tms.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TMSStubServer {

    /**
     * One endpoint: gets the request, returns the body object (sent as JSON with 200; a byte[] is
     * sent as a file, from the offset of a "Range: bytes=N-" header with 206; a String is sent as
     * an HTML page) or throws Failure.
     */
    public interface Handler {
        Object handle(Request request);
    }

    /** A request as the handlers see it: query and body parameters merged into one JSON object. */
    public static class Request {
        public final String method;
        public final String path;
        public final Headers headers;
        public final JsonObject params;

        Request(String method, String path, Headers headers, JsonObject params) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.params = params;
        }

        /** The parameter as a string, or null when absent. */
        public String param(String key) {
            JsonElement value = params.get(key);
            return value != null && !value.isJsonPrimitive() && !value.isJsonNull() ? value.toString() : str(params, key);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    /** Thrown by a handler to answer with an error status and body. */
    public static class Failure extends RuntimeException {
        final int status;
        final JsonObject body;

        public Failure(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private static final Gson GSON = new Gson();
    /** The app reads OTPs only from senders whose address contains "lannovel". */
    public static final String SMS_SENDER = "LM-LANNOVEL";

    private final HttpServer mServer;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final String mSeed;
    private JsonObject mState;

    public TMSStubServer(int port, String seedJson) throws IOException {
        mSeed = seedJson;
        reset();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::dispatch);
        mServer.start();
    }

    /** Back to the seed: the state is parsed anew and the endpoint groups are made again. */
    public synchronized void reset() {
        mState = JsonParser.parseString(mSeed).getAsJsonObject();
        // Endpoint groups, one line each; a group registers its handlers with route(...).
        new LoginEndpoints(this);
        new ImageEndpoints(this);
        new OtpEndpoints(this);
        new InspectionEndpoints(this);
        new CODEndpoints(this);
        new OnDemandEndpoints(this);
        new HomeEndpoints(this);
        new TripEndpoints(this);
    }

    public static TMSStubServer fromSeedFile(int port, String seedPath) throws IOException {
        return new TMSStubServer(port, new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
    }

    /** Registers a handler for a method and path, e.g. route("GET", "/tms/config", this::config). */
    public void route(String method, String path, Handler handler) {
        mRoutes.put(method + " " + path, handler);
    }

    /** The live state (the seed document, changed by the requests). Lock on the server to touch it. */
    public JsonObject state() {
        return mState;
    }

    /** The driver whose userId or mobile is the given id, or null. */
    public JsonObject driver(String id) {
        for (JsonElement driver : table("drivers", new JsonArray())) {
            JsonObject d = driver.getAsJsonObject();
            if (id != null && (id.equals(str(d, "userId")) || id.equals(str(d, "mobile")))) {
                return d;
            }
        }
        return null;
    }

    /** The state member of that name, added as the given empty value when the seed has none. */
    public <T extends JsonElement> T table(String name, T empty) {
        if (!mState.has(name)) {
            mState.add(name, empty);
        }
        @SuppressWarnings("unchecked") T table = (T) mState.get(name);
        return table;
    }

    /** A member as a string, or null when absent. */
    public static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** {wrapper: {key: value}}, or {key: value} without a wrapper. */
    public static JsonObject wrap(String wrapper, String key, JsonElement value) {
        JsonObject inner = new JsonObject();
        inner.add(key, value);
        if (wrapper == null) {
            return inner;
        }
        JsonObject body = new JsonObject();
        body.add(wrapper, inner);
        return body;
    }

    /** The SMS gateway: records the message in state "sms" and prints it, so a run can type the code. */
    public synchronized void sendSms(String to, String text) {
        JsonObject sms = new JsonObject();
        sms.addProperty("from", SMS_SENDER);
        sms.addProperty("to", to);
        sms.addProperty("text", text);
        table("sms", new JsonArray()).add(sms);
        System.out.println("SMS from " + SMS_SENDER + " to " + to + ": " + text);
    }

    /** The text of the last SMS sent to a number, or null. */
    public synchronized String lastSms(String to) {
        String text = null;
        for (JsonElement sms : table("sms", new JsonArray())) {
            if (to.equals(str(sms.getAsJsonObject(), "to"))) {
                text = str(sms.getAsJsonObject(), "text");
            }
        }
        return text;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** In the form AppUrls.BASE_URL takes, with the trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** An error body in the shape the app parses: {wrapper: {errors: [{code, message}]}}, or {errors: [...]} without a wrapper. */
    public static Failure failure(int status, String wrapper, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        return new Failure(status, wrap(wrapper, "errors", errors));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        byte[] file = null;
        boolean page = false;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            JsonObject params = new JsonObject();
            addForm(params, exchange.getRequestURI().getRawQuery());
            byte[] data = exchange.getRequestBody().readAllBytes();
            String raw = new String(data, StandardCharsets.UTF_8).trim();
            if ("application/zip".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                // a file upload: the handler gets the archive Base64-encoded under "file"
                params.addProperty("file", java.util.Base64.getEncoder().encodeToString(data));
            } else if (raw.startsWith("{")) {
                JsonParser.parseString(raw).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
            } else {
                addForm(params, raw);
            }
            Handler handler = mRoutes.get(method + " " + path);
            if (handler == null) {
                throw failure(404, null, "NOT_FOUND", "No endpoint " + method + " " + path);
            }
            Object result;
            synchronized (this) {
                result = handler.handle(new Request(method, path, exchange.getRequestHeaders(), params));
            }
            page = result instanceof String;
            body = result instanceof byte[] ? null : page ? (String) result : GSON.toJson(result);
            if (body == null) {
                file = (byte[]) result;
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Math.min(file.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
                status = from > 0 ? 206 : 200;
                file = Arrays.copyOfRange(file, from, file.length);
            }
        } catch (Failure f) {
            status = f.status;
            body = f.body.toString();
        } catch (RuntimeException e) {
            status = 400;
            body = failure(400, null, "BAD_REQUEST", String.valueOf(e.getMessage())).body.toString();
        }
        byte[] bytes = file != null ? file : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream"
                : page ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void addForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Args: seed file path (default stubs/server/seed.json), port (default 8080, AppUrls' default base). */
    public static void main(String[] args) throws IOException {
        TMSStubServer server = fromSeedFile(args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 0 ? args[0] : "stubs/server/seed.json");
        System.out.println("TMS stub server at " + server.getBaseUrl());
    }
}
