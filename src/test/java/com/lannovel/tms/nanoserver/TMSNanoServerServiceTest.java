/*
 * Runs TMSNanoServerService under Robolectric on a real socket and talks to it over HTTP. Each
 * test sets NanoServerConstant.port before a start command, then idles the main looper until the
 * static nanoServer listens there or the expected broadcast arrives. The first test checks the
 * generated index page, the apk download, the 404 paths, and a /lannovel_report query whose JSON
 * comes back as a NanoLannovelXReport in the nano_response local broadcast. The second checks the
 * true or false result of the action_hotspot broadcast for a busy port and a free one, and that
 * destroying the service stops the server.
 */
package com.lannovel.tms.nanoserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.lannovel.tms.TestServer;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.utils.InspectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TMSNanoServerServiceTest {

    /**
     * Targets whatever port NanoServerConstant.port holds at call time; no request is sent until a
     * response method is called.
     */
    private static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + NanoServerConstant.port + path).openConnection();
    }

    private static String body(HttpURLConnection connection) throws Exception {
        // For status 400 and above getInputStream throws, so the error stream is read instead.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesTheIndexAndTheApkAndTurnsAReportIntoTheBroadcast() throws Exception {
        // Takes a free port and releases it before the service binds it; the static port field
        // carries into every later start command.
        try (ServerSocket free = new ServerSocket(0)) {
            NanoServerConstant.port = free.getLocalPort();
        }
        File apk = new File(ITMSConstants.RESOURCE_FOLDER_PATH + "scanner.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // The index page is deleted first, so the service has to write it afresh, with the link to
        // the apk.
        new File(ITMSConstants.RESOURCE_FOLDER_PATH + "scanner.html").delete();
        final NanoLannovelXReport[] received = new NanoLannovelXReport[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = (NanoLannovelXReport) intent.getSerializableExtra("lannovel_report");
            }
        }, new IntentFilter("nano_response"));

        // bound once it listens on the port that this test chose
        ServiceController<TMSNanoServerService> service = Robolectric.buildService(TMSNanoServerService.class,
                new Intent().putExtra("htmlFileName", "scanner.html")).create().startCommand(0, 1);
        // Polls until the static server field is set and listening on the port chosen above, or 10
        // s pass.
        TestServer.idleUntil(() -> TMSNanoServerService.nanoServer != null
                && TMSNanoServerService.nanoServer.getListeningPort() == NanoServerConstant.port);

        // The missing index page is written, linking the downloaded apk.
        String index = body(get("/"));
        assertTrue(index, index.contains("href=\"resources/scanner.apk\""));
        HttpURLConnection download = get("/resources/scanner.apk");
        assertEquals("apk", body(download));
        assertEquals(NanoServerConstant.APK_CONTENT_TYPE, download.getContentType());
        // Only the apk that exists is served, and the report path without a query also answers
        // 404.
        assertEquals(404, get("/resources/other.apk").getResponseCode());
        assertEquals(404, get("/lannovel_report").getResponseCode());

        String report = "{\"report\":{\"device_info\":[],\"tests_performed\":[{\"key\":\"camera\",\"value\":\"PASS\"}]}}";
        // The report JSON travels as the raw query string; the service answers "great" and posts
        // the parsed report on the main looper.
        assertEquals("great", body(get("/lannovel_report?" + report)));
        TestServer.idleUntil(() -> received[0] != null);
        assertNotNull(received[0]);
        assertTrue(InspectionUtils.isValidLannovelXReport(received[0]));
        // Serialising the received object with Gson must give back the exact string sent, so every
        // field and its order survive the parse.
        assertEquals(report, new Gson().toJson(received[0]));
        service.destroy();
    }

    @Test
    public void aBusyPortIsReportedAsFailureAndASecondStartKeepsTheRunningServer() throws Exception {
        // A boxed Boolean, so null means no broadcast yet, distinct from a false result.
        final Boolean[] started = new Boolean[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                started[0] = intent.getBooleanExtra("extra_hotspot", false);
            }
        }, new IntentFilter("action_hotspot"));
        ServiceController<TMSNanoServerService> service = Robolectric.buildService(TMSNanoServerService.class,
                new Intent().putExtra("htmlFileName", "scanner.html")).create();
        // The port is taken: the server does not start, and the broadcast says so.
        try (ServerSocket busy = new ServerSocket(0)) {
            // This socket holds the port for the whole block, so the service's bind fails and it
            // broadcasts false.
            NanoServerConstant.port = busy.getLocalPort();
            service.startCommand(0, 1);
            TestServer.idleUntil(() -> started[0] != null);
            assertFalse(started[0]);
        }
        // With the port free the server starts; a further start command keeps it running.
        for (int startId = 2; startId <= 3; startId++) {
            started[0] = null;
            service.startCommand(0, startId);
            TestServer.idleUntil(() -> started[0] != null);
            assertTrue(started[0]);
        }
        TMSNanoServerService.DemoServer server = TMSNanoServerService.nanoServer;
        assertTrue(server.isAlive());
        service.destroy();
        // Destroying the service stops its server.
        assertFalse(server.isAlive());
    }
}
