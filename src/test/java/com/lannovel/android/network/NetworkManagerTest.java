/*
 * Runs the Volley and OkHttp NetworkManager implementations against a local HttpServer on a free
 * port and checks what reaches each callback. Each call fills an Outcome with its success or
 * error. waitFor drives Robolectric's paused main looper so that answers posted to the main thread
 * get delivered. checkAnswers holds the cases both managers share, and each test adds its own
 * cancellation case; OkHttp also gets extra cases. The server is built fresh before each test and
 * stopped after it.
 */
package com.lannovel.android.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonObject;
import com.lannovel.android.network.converter.GsonRequestBodyConverter;
import com.lannovel.android.network.converter.GsonResponseBodyConverter;
import com.lannovel.android.network.converter.ToStringResponseBodyConverter;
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
import java.util.concurrent.atomic.AtomicReference;

/**
 * Both managers against a server on 127.0.0.1: a converted 2xx body, a non-2xx, an auth failure
 * that the authenticator gives up on, a refused connection and a cancelled call; OkHttp also gets a
 * POST without a body and a body cut short.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkManagerTest {

    private HttpServer mServer;
    private String mBase;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into mBase once the server
        // runs; backlog 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers {"method":..,"got":<request JSON>}; /missing answers 404; /private 401;
        // /slow answers late; /cut drops the connection 10 of 100 body bytes in.
        mServer.createContext("/echo", exchange -> {
            // The echo reports the method, the raw body and the Content-Type header, so a test can
            // check what the manager actually sent.
            String body = read(exchange.getRequestBody());
            JsonObject answer = new JsonObject();
            answer.addProperty("method", exchange.getRequestMethod());
            answer.addProperty("got", body);
            answer.addProperty("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            send(exchange, 200, answer.toString());
        });
        mServer.createContext("/missing", exchange -> send(exchange, 404, "{\"message\":\"no such trip\"}"));
        mServer.createContext("/private", exchange -> send(exchange, 401, "{\"message\":\"log in again\"}"));
        mServer.createContext("/cut", exchange -> {
            // Announces 100 bytes but sends only 10 before closing, so the client sees the body
            // end early.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        mServer.createContext("/slow", exchange -> {
            try {
                // The 800 ms delay keeps the call in flight long enough for cancel to reach it.
                Thread.sleep(800);
            } catch (InterruptedException ignored) {
            }
            send(exchange, 200, "{}");
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void volleyManagerDeliversOnMainThread() throws Exception {
        VolleyNetworkManagerImpl manager = new VolleyNetworkManagerImpl(RuntimeEnvironment.getApplication());
        checkAnswers(manager);

        Outcome<JsonObject> cancelled = new Outcome<>();
        Request slow = new Request.Builder().setUrl(mBase + "/slow").build();
        // Cancelled right after execute, while /slow is still sleeping.
        manager.execute(slow, cancelled, new GsonResponseBodyConverter<JsonObject>(JsonObject.class));
        manager.cancel(slow);
        // Waits the full 1.5 s since nothing arrives; the assertion then checks that both fields
        // stayed empty.
        waitFor(cancelled, 1500);
        // Volley drops a cancelled call: neither callback runs.
        assertFalse(cancelled.done());
    }

    @Test
    public void okHttpManagerDeliversOnItsThreads() throws Exception {
        OkHttpNetworkManagerImpl manager = new OkHttpNetworkManagerImpl();
        checkAnswers(manager);

        // A POST without a body goes out with an empty one.
        Outcome<JsonObject> empty = new Outcome<>();
        manager.execute(new Request.Builder().setUrl(mBase + "/echo").setMethod(Method.POST).build(), empty,
                new GsonResponseBodyConverter<JsonObject>(JsonObject.class));
        waitFor(empty, 10000);
        // The body is the echo's JSON, so this shows the server saw a POST even though no body was
        // set.
        assertEquals("POST", empty.success.get().getBody().get("method").getAsString());

        // A body cut short is a failure, whether the call was queued or ran on this thread.
        Request cut = new Request.Builder().setUrl(mBase + "/cut").build();
        Outcome<String> cutQueued = new Outcome<>();
        // The same Request object is sent twice, once queued and once on the test thread.
        manager.execute(cut, cutQueued, new ToStringResponseBodyConverter());
        waitFor(cutQueued, 10000);
        assertTrue(cutQueued.error.get() instanceof NoConnectionException);
        try {
            // executeSynchronously throws instead of calling back, so here the failure shows up as
            // a NetworkException.
            manager.executeSynchronously(cut, new ToStringResponseBodyConverter());
            fail("a body cut short came back as a success");
        } catch (NetworkException expected) {
        }

        Outcome<JsonObject> cancelled = new Outcome<>();
        Request slow = new Request.Builder().setUrl(mBase + "/slow").build();
        manager.execute(slow, cancelled, new GsonResponseBodyConverter<JsonObject>(JsonObject.class));
        manager.cancel(slow);
        // Five seconds is an upper bound, not a fixed wait: the loop ends as soon as the failure
        // arrives.
        waitFor(cancelled, 5000);
        // OkHttp reports a cancelled call as a failed one.
        assertTrue(cancelled.error.get() instanceof NoConnectionException);
    }

    private void checkAnswers(NetworkManager manager) throws Exception {
        Outcome<JsonObject> ok = new Outcome<>();
        // The map {orderId: 42} goes through GsonRequestBodyConverter, and the echo must give back
        // exactly {"orderId":"42"} with the Content-Type that was set.
        manager.execute(new Request.Builder().setUrl(mBase + "/echo").setMethod(Method.POST)
                        .setContentType("application/json")
                        .setBody(Collections.singletonMap("orderId", "42"), new GsonRequestBodyConverter())
                        .build(),
                ok, new GsonResponseBodyConverter<JsonObject>(JsonObject.class));
        waitFor(ok, 10000);
        assertEquals(200, ok.success.get().getStatusCode());
        JsonObject answer = ok.success.get().getBody();
        assertEquals("POST", answer.get("method").getAsString());
        assertEquals("{\"orderId\":\"42\"}", answer.get("got").getAsString());
        assertEquals("application/json", answer.get("type").getAsString());

        Outcome<JsonObject> missing = new Outcome<>();
        manager.execute(new Request.Builder().setUrl(mBase + "/missing").build(), missing,
                new GsonResponseBodyConverter<JsonObject>(JsonObject.class));
        waitFor(missing, 10000);
        // A 404 is an error that carries the server's response, not a connection failure.
        assertFalse(missing.error.get() instanceof NoConnectionException);
        assertEquals(404, missing.error.get().getResponse().getStatusCode());
        if (manager instanceof VolleyNetworkManagerImpl) {
            // Volley hands the error body over as text.
            assertEquals("{\"message\":\"no such trip\"}", missing.error.get().getResponse().getBody());
        }

        // An authenticator that cannot log in again leaves the caller the server's answer.
        manager.setAuthenticator((request, response) -> null);
        Outcome<JsonObject> denied = new Outcome<>();
        manager.execute(new Request.Builder().setUrl(mBase + "/private").build(), denied,
                new GsonResponseBodyConverter<JsonObject>(JsonObject.class));
        waitFor(denied, 10000);
        // The authenticator returns null, so the call ends with the first 401, which reaches
        // onError.
        assertEquals(401, denied.error.get().getResponse().getStatusCode());
        if (manager instanceof VolleyNetworkManagerImpl) {
            assertEquals("{\"message\":\"log in again\"}", denied.error.get().getResponse().getBody());
        }

        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Outcome<JsonObject> refused = new Outcome<>();
        manager.execute(new Request.Builder().setUrl("http://127.0.0.1:" + closedPort + "/echo").build(),
                refused, new GsonResponseBodyConverter<JsonObject>(JsonObject.class));
        waitFor(refused, 10000);
        assertTrue(refused.error.get() instanceof NoConnectionException);
        // The failed call must not have reached onSuccess as well.
        assertNull(refused.success.get());
    }

    /**
     * Runs the paused main looper until the call has an answer or the time is up.
     */
    private static void waitFor(Outcome<?> outcome, long millis) throws InterruptedException {
        // The loop stops at the answer or at the deadline, whichever comes first. On timeout it
        // returns quietly and leaves the asserts to report the missing answer.
        long end = System.currentTimeMillis() + millis;
        while (!outcome.done() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the paused main looper, where the Volley manager delivers;
            // the sleep gives the network threads time to progress between rounds.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until end of stream, then decodes the bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length sent is the UTF-8 byte count, not the string length, so non-ASCII bodies are
        // not cut short.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * A callback that records the delivered answer. AtomicReference makes a value set on a network
     * or main thread visible to the waiting test thread.
     */
    private static class Outcome<T> implements Callback<T> {
        final AtomicReference<Response<T>> success = new AtomicReference<>();
        final AtomicReference<NetworkException> error = new AtomicReference<>();

        boolean done() {
            // Counts as done once either callback has run, so a cancelled Volley call is never
            // done.
            return success.get() != null || error.get() != null;
        }

        @Override
        public void onSuccess(Response<T> response) {
            success.set(response);
        }

        @Override
        public void onError(NetworkException e) {
            error.set(e);
        }
    }
}
