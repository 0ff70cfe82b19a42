/*
 * Exercises LannovelNetworkRequest against a local JDK HttpServer that echoes each request back as
 * JSON. A system property sends requests to the local server, so the URLs built from GIVEN_HOST
 * reach it. LannovelRequest.init supplies the client header that the echo reports back. The single
 * test runs four requests in turn: a POST whose params arrive as a JSON body, a GET whose params
 * become the query, a POST to /bad that gets a 400, and a POST to a port where nothing listens.
 * Answers are handed over on the main looper, which waitFor drives until the Result callback marks
 * completion.
 */
package com.lannovel.tms.framework.network.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovel.android.api.LannovelRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs with android.app.Application instead of the application class declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LannovelNetworkRequestTest {

    /**
     * Only the paths of these URLs reach the server; startServer sets lannovel.api.host, which
     * takes the place of this host in every request.
     */
    private static final String GIVEN_HOST = "https://api.verification.example";

    private HttpServer mServer;
    /**
     * Method and path of the last request, written on the server's handler thread and read on the
     * test thread.
     */
    private volatile String mRequestLine;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the host
        // property.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers {"query":..,"body":..,"client":..}, or 400 with a server message for /bad.
        mServer.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            // Reads the request body to end of stream. A GET sends none, so the echoed body is "",
            // as the GET check expects.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            mRequestLine = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            JsonObject answer = new JsonObject();
            answer.addProperty("query", exchange.getRequestURI().getQuery());
            answer.addProperty("body", new String(body.toByteArray(), StandardCharsets.UTF_8));
            answer.addProperty("client", exchange.getRequestHeaders().getFirst("X-LANNOVEL-CLIENT-APP"));
            boolean bad = exchange.getRequestURI().getPath().equals("/bad");
            // For /bad the echo is replaced by a fixed error JSON, which onError must pass on
            // unchanged as its body.
            byte[] bytes = (bad ? "{\"message\":\"Invalid OTP\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(bad ? 400 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
        // Every URL below names the given host; the setting sends them to this server instead.
        System.setProperty("lannovel.api.host", "http://127.0.0.1:" + mServer.getAddress().getPort());
        LannovelRequest.init(RuntimeEnvironment.getApplication(),
                Collections.singletonMap("X-LANNOVEL-CLIENT-APP", "com.lannovel.tms"));
    }

    @After
    public void stopServer() {
        // Cleared so that the host setting does not carry into later test classes in the same JVM.
        System.clearProperty("lannovel.api.host");
        mServer.stop(0);
    }

    @Test
    public void sendsParamsAndHandsOverAnswers() throws Exception {
        // Mixes a String and a Long value, so the check can show that updatedTime stays the JSON
        // number 5 in the body.
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", "42");
        params.put("updatedTime", 5L);
        Result<JsonObject> post = new Result<>();
        new LannovelNetworkRequest<JsonObject>(Request.Method.POST, GIVEN_HOST + "/tms/trip/status", JsonObject.class,
                new HashMap<String, String>(), params, post, true).execute();
        waitFor(post);
        assertEquals("POST /tms/trip/status", mRequestLine);
        JsonObject sent = JsonParser.parseString(post.success.get("body").getAsString()).getAsJsonObject();
        assertEquals("42", sent.get("orderId").getAsString());
        assertEquals(5L, sent.get("updatedTime").getAsLong());
        // A QDP request carries the client headers given at set-up.
        assertEquals("com.lannovel.tms", post.success.get("client").getAsString());

        Result<String> get = new Result<>();
        new LannovelNetworkRequest<String>(Request.Method.GET, GIVEN_HOST + "/tms/cod/pending", String.class,
                new HashMap<String, String>(), Collections.singletonMap("userId", "d 1"), get, false).execute();
        waitFor(get);
        JsonObject answer = JsonParser.parseString(get.success).getAsJsonObject();
        assertEquals("GET /tms/cod/pending", mRequestLine);
        // URI.getQuery decodes percent escapes, so the space in "d 1" reads back as a space.
        assertEquals("userId=d 1", answer.get("query").getAsString());
        assertEquals("", answer.get("body").getAsString());

        Result<String> bad = new Result<>();
        new LannovelNetworkRequest<String>(Request.Method.POST, GIVEN_HOST + "/bad", String.class,
                new HashMap<String, String>(), params, bad, true).execute();
        waitFor(bad);
        // A 400 goes to onError with its status and raw body, and onSuccess is never called, so
        // success stays null.
        assertEquals(400, bad.code);
        assertEquals("{\"message\":\"Invalid OTP\"}", bad.errorBody);
        assertNull(bad.success);

        int closedPort;
        // Binds a socket and closes it at once, leaving a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("lannovel.api.host", "http://127.0.0.1:" + closedPort);
        Result<String> refused = new Result<>();
        new LannovelNetworkRequest<String>(Request.Method.POST, GIVEN_HOST + "/tms/login", String.class,
                new HashMap<String, String>(), params, refused, true).execute();
        waitFor(refused);
        // With no HTTP answer at all, onError receives NO_RESPONSE and a null body.
        assertEquals(LannovelNetworkRequest.NO_RESPONSE, refused.code);
        assertNull(refused.errorBody);
    }

    /**
     * Idles the main looper every 20 ms until the result is done or 10 s pass. On timeout it
     * returns without error, and the assertions that follow fail instead.
     */
    private static void waitFor(Result<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Records whichever callback arrives. The code starts at -1, so a request that never reached
     * onError is distinguishable from any real status.
     */
    private static class Result<T> implements LannovelNetworkRequest.Callback<T> {
        volatile boolean done;
        T success;
        int code = -1;
        String errorBody;

        @Override
        public void onSuccess(T response) {
            success = response;
            done = true;
        }

        @Override
        public void onError(int code, String body) {
            this.code = code;
            errorBody = body;
            done = true;
        }
    }
}
