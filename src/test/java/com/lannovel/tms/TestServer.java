package com.lannovel.tms;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.lannovel.tms.stub.TMSStubServer;

import java.util.function.BooleanSupplier;

/**
 * Starts the stub TMS server (seeded from stubs/server/seed.json) once for the test JVM and points
 * the app's URL settings at it, before any test reads AppUrls. Each later start puts the stub back
 * to the seed, so every test begins from the same server state.
 */
public final class TestServer {

    private static TMSStubServer sServer;

    private TestServer() {
    }

    public static synchronized TMSStubServer start() throws Exception {
        if (sServer == null) {
            sServer = TMSStubServer.fromSeedFile(0, "stubs/server/seed.json");
            System.setProperty("tms.base.url", sServer.getBaseUrl());
        } else {
            sServer.reset();
        }
        System.setProperty("lannovel.api.host", sServer.getBaseUrl().replaceAll("/$", ""));
        return sServer;
    }

    /** Runs the main looper (where Volley posts answers) until the condition holds, 10 s at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
