/*
 * Runs an embedded HTTP server on NanoServerConstant.port from a foreground Android service, so
 * other devices can load an index page, download an APK, fetch static files and send report JSON.
 * onStartCommand records the index page name, goes foreground and launches ServerThread, which
 * creates and starts DemoServer off the main thread unless a live one exists. ServerThread then
 * reports the outcome as a local "action_hotspot" broadcast. DemoServer.serve picks a handler by
 * substrings of the URI, and the helpers resolve files under fixed folders, reject paths that
 * resolve outside them, and fall back to the fnf.html asset. Each helper writes the shared
 * contentType field before setHeaders or getSuccessResponse reads it.
 */
package com.lannovel.tms.nanoserver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lannovel.tms.R;
import com.lannovel.tms.framework.ITMSConstants;
import com.lannovel.tms.stq.model.inputdao.NanoLannovelXReport;
import com.lannovel.tms.ui.listener.IHotSpot;
import com.lannovel.tms.utils.DebugUtils;
import com.lannovel.tms.utils.TMSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * <p/>
 * <p>Foreground service that starts the nano server thread.</p>
 */
public class TMSNanoServerService extends Service implements IHotSpot {

    private static final String TAG = "TMSNanoServerService";
    private static final String NAME = "Nano server";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Static, so it outlives any single service instance; ServerThread reuses it while it is
     * alive, and stopNanoServer stops it.
     */
    static DemoServer nanoServer;

    /**
     * Index page name under RESOURCE_FOLDER_PATH, taken from the start intent; a later intent
     * without the extra keeps the earlier value.
     */
    private String htmlFileName;
    /**
     * Set by getApplicationFiles, getServerFiles and setLannovelResponse, then read by setHeaders
     * and getSuccessResponse, so each of those helpers must assign it before building its
     * response.
     */
    private String contentType;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugUtils.printLog(TAG, "Inside onstartcommand of ServerService");
        if(intent.hasExtra("htmlFileName")) {

            htmlFileName = intent.getStringExtra("htmlFileName");
        }
        // The service goes foreground with its notification before the server starts, so the
        // server runs inside a foreground service.
        startForeground(NOTIFICATION_ID,
                TMSUtils.getForegroundNotification(this, getString(R.string.foreground_notification_message)));
        startNanoServer();
        // If the process is killed, the system restarts the service with the last intent, which
        // restores htmlFileName and restarts the server.
        return Service.START_REDELIVER_INTENT;
    }

    public void startNanoServer() {
        DebugUtils.printLog(TAG, "starting nono server::Server Thread");
        // The AsyncTask runs the server start on a background thread, and onPostExecute reports
        // back on the main thread.
        new ServerThread(this).execute();
    }

    public void stopNanoServer() {
        try {
            // Any exception is ignored so shutdown continues, including the NullPointerException
            // when no server was ever created.
            nanoServer.stop();

        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroy() {
        // The server stops first, then stopForeground(true) removes the notification before the
        // service is torn down.
        stopNanoServer();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onSuccess(boolean status) {
        DebugUtils.printLog(TAG, "Inside onSuccess");
        Intent i = new Intent();
        i.setAction("action_hotspot");
        i.putExtra("extra_hotspot", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    class ServerThread extends AsyncTask<String, String, String> {

        IHotSpot listener;

        public ServerThread(Context context) {
            // The context must implement IHotSpot or this cast throws ClassCastException; the
            // service passes itself.
            listener = (IHotSpot) context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A further start command keeps the server that already runs.
                if (nanoServer == null || !nanoServer.isAlive()) {
                    nanoServer = new DemoServer();
                    nanoServer.start();
                }
                DebugUtils.printLog(TAG, "DemoServer started::Service executed");

            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            DebugUtils.printLog(TAG, "DemoServer::postExecute");
            // A result is the error that kept the server from starting.
            listener.onSuccess(result == null);
        }
    }

    /**
     * An inner class, so serve can read htmlFileName and call the service's helpers; it binds to
     * NanoServerConstant.port.
     */
    public class DemoServer extends TMSNanoServer {

        public DemoServer() {
            super(NanoServerConstant.port);
        }

        @Override
        public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parms, Map<String, String> files) {

            DebugUtils.printLog(TAG, "serve():::Server Hit");

            FileInputStream fileInputStream = null;
            if (uri == null || uri.trim().equals("/") || uri.trim().contains("/favicon")) {

                String actualFilePath = ITMSConstants.RESOURCE_FOLDER_PATH + htmlFileName;
                File file = new File(actualFilePath);


                try {
                    if (file.exists()) {
                        fileInputStream = new FileInputStream(file);
                    } else {
                        // Index file is missing, create it before serving
                        createLannovelIndexFile(htmlFileName);
                        // createLannovelIndexFile catches its own errors, so if writing failed,
                        // this open throws FileNotFoundException and the catch returns the
                        // not-found page.
                        fileInputStream = new FileInputStream(file);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return displayFileNotFound();
                }

                return new Response(Response.Status.OK, "text/html", fileInputStream);
            } else {
                String paramString = uri;
                DebugUtils.printLog(TAG, "serve():::paramString::" + paramString);

                // Because these are contains checks, a path such as "/js/app.apk" is sent to
                // getServerFiles, not getApplicationFiles.
                if (paramString.contains("/style") || paramString.contains("/img") || paramString.contains("/js")||paramString.contains(".html")) {

                    return getServerFiles(paramString);
                } else if (paramString.contains(".apk")) {

                    return getApplicationFiles(paramString);
                }else if (paramString.contains("lannovel_report")) {
                    String responseBody = "";
                    if (parms != null) {
                        // The whole raw query string is treated as the JSON report; a null or
                        // empty value gives the not-found page.
                        responseBody = parms.get("NanoHttpd.QUERY_STRING");
                        if (!TextUtils.isEmpty(responseBody)) {
                            DebugUtils.printLog(TAG, responseBody);
                            return setLannovelResponse(responseBody);
                        } else {
                            return displayFileNotFound();
                        }
                    } else {
                        return displayFileNotFound();

                    }
                } else if (paramString.contains("fetch")) {
                    // fetch requests get an empty html response
                }
            }

            // For fetch and unmatched paths, fileInputStream is still null here, so the reply is
            // OK text/html with no body stream.
            return new Response(Response.Status.OK, "text/html", fileInputStream);
        }
    }

    public TMSNanoServer.Response getApplicationFiles(String parameter) {
        // The split is at the last '/', and the slash stays with the file name:
        // "/resources/scanner.apk" gives category "/resources" and fileName "/scanner.apk". A
        // parameter with no '/' makes substring(0, -1) throw.
        String category = parameter.substring(0, parameter.lastIndexOf("/"));
        String fileName = parameter.substring(parameter.lastIndexOf("/"), parameter.length());
        String appsdwFollderPath = ITMSConstants.BASE_FOLDER;
        File file = new File(appsdwFollderPath + File.separator + category + fileName);
        DebugUtils.printLog(TAG, "getApplicationFiles():::catgory::" + category + "::Filname::" + fileName + "::appsdw follder path:" + appsdwFollderPath);
        DebugUtils.printLog(TAG, "getApplicationFiles():::File path::" + file.getAbsolutePath());

        contentType = NanoServerUtils.setContentType(fileName);

        FileInputStream fi = null;
        // The file must exist and its canonical path must stay inside BASE_FOLDER, so ".."
        // segments that lead outside give the not-found page.
        if (file.exists() && isInsideFolder(new File(appsdwFollderPath), file)) {
            DebugUtils.printLog(TAG, "getApplicationFiles:::File found on sd card");
            try {
                fi = new FileInputStream(file);
                TMSNanoServer.Response serverResponse = setHeaders(fi);
                // An attachment disposition makes the browser download the APK rather than display
                // it.
                serverResponse.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

                return serverResponse;
            } catch (FileNotFoundException ex) {
                DebugUtils.printLog(TAG, "getNanohttpResponse():::File Not found on sd card");
                return displayFileNotFound();
            }
        } else {
            return displayFileNotFound();
        }
    }

    /**
     * Parses the query string into a report, broadcasts it locally as "nano_response", and answers
     * with the success body. Malformed JSON makes Gson throw, which is caught and answered with
     * the not-found page, without the broadcast.
     */
    public TMSNanoServer.Response setLannovelResponse(String responseBody) {
        NanoLannovelXReport lannovelXReport = null;
        // "booking" is passed only to make NanoServerUtils return the JSON type.
        contentType = NanoServerUtils.setContentType("booking");
        try {
            lannovelXReport = new Gson().fromJson(responseBody, NanoLannovelXReport.class);
            DebugUtils.printLog(TAG, "setBookingResponse():::responseBody::" + responseBody);
            Intent i = new Intent();
            i.setAction("nano_response");
            i.putExtra("lannovel_report", lannovelXReport);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            return getSuccessResponse();
        } catch (Exception e) {
            DebugUtils.printLog(TAG, "getNanohttpResponse():::Failed to Parse Response from Lannovel Scanner App. Please call the Developer");
            return displayFileNotFound();

        }
    }


    /**
     * Sends the same "action_hotspot" broadcast as onSuccess.
     */
    public void setHotSpotCreatedResponse(boolean isSuccess) {
        Intent i = new Intent();
        i.setAction("action_hotspot");
        i.putExtra("extra_hotspot", isSuccess);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Uses the current contentType field for both the response type and the header. A null stream
     * yields an OK response with no body, and an unmatched type leaves the header empty.
     */
    public TMSNanoServer.Response setHeaders(FileInputStream fi) {
        if (fi != null) {
            DebugUtils.printLog(TAG, "setHeaders():::localFileInputStream not null");

        }
        TMSNanoServer.Response serverResponse = new TMSNanoServer.Response(TMSNanoServer.Response.Status.OK, contentType, fi);
        serverResponse.addHeader("Content-Type", contentType);
        return serverResponse;
    }


    /**
     * Replies with the body "great", labelled with whatever contentType holds, which is JSON when
     * the caller is setLannovelResponse.
     */
    public TMSNanoServer.Response getSuccessResponse() {
        TMSNanoServer.Response r = new TMSNanoServer.Response("great");
        r.addHeader("Content-Type", contentType);

        return r;
    }

    public TMSNanoServer.Response getServerFiles(String parameter) {
        FileInputStream fi = null;
        File serverFolder = new File(ITMSConstants.BASE_FOLDER + ITMSConstants.SERVER_FOLDER_PATH);
        // The parameter already starts with '/', so the path contains a doubled separator, which
        // java.io.File collapses when it normalizes the path.
        File file = new File(ITMSConstants.BASE_FOLDER + ITMSConstants.SERVER_FOLDER_PATH + File.separator + parameter.trim());
        DebugUtils.printLog(TAG, "loadServerFiles():::file path::" + file.getAbsolutePath());
        contentType = NanoServerUtils.setContentType(parameter);

        if (file.exists() && isInsideFolder(serverFolder, file)) {
            DebugUtils.printLog(TAG, "loadServerFiles():::File found");
            try {
                fi = new FileInputStream(file);
            } catch (FileNotFoundException ex) {
            }
            return setHeaders(fi);
        } else {
            // A missing or out-of-folder file gets status OK with "text/png" and no body, not the
            // not-found page.
            return new TMSNanoServer.Response(TMSNanoServer.Response.Status.OK, "text/png", (InputStream) null);
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. Appending the
     * separator stops sibling prefixes: base "/sd/app" would otherwise accept "/sd/apps/x". The
     * folder itself counts as inside, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(File baseFolder, File file) {
        try {
            String basePath = baseFolder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(basePrefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Serves the fnf.html asset with 404; if the asset cannot be opened, the error is printed and
     * the 404 has no body.
     */
    public TMSNanoServer.Response displayFileNotFound() {
        DebugUtils.printLog(TAG, "getNanohttpResponse():::File Not found on sd card");
        InputStream fileInputStream = null;
        try {
            fileInputStream = getAssets().open("fnf.html");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new TMSNanoServer.Response(TMSNanoServer.Response.Status.NOT_FOUND, "text/html", fileInputStream);
    }

    /**
     * Creates an html index page that links to the apk for download
     */
    public void createLannovelIndexFile(String apkPath) {
        // Called from serve inside its try block, so a null name, which throws at replace, ends in
        // the not-found page.
        DebugUtils.printLog(TAG, "Inside createLannovelIndexFile ");

        // Every ".html" in the name becomes ".apk": "scanner.html" gives "scanner.apk", linked as
        // "resources/scanner.apk", which serve later routes to getApplicationFiles.
        String apkFileName = apkPath.replace(".html", ".apk");

        if (!TextUtils.isEmpty(apkFileName)) {

            String lannovelIndexFileData = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "\t<head>\n" +
                    "\t\t<style type=\"text/css\">\n" +
                    "\t\t\tbody{background-color: #5C318D; margin: 0}\n" +
                    "\t\t\tp{text-align: center; color: #fff; background-color:rgba(0,0,0,0.3); padding: 15px; margin: 0; position: fixed;}\n" +
                    "            h1{color: #F0C513; text-align: center; font-weight: bold;}\n" +
                    "            .scanner{text-align: center; padding: 50% 0}\n" +
                    "            a{display: inline-block; text-transform: uppercase; padding: 14px; border-radius: 5px; background-color: #fff; color: #5C318D}\n" +
                    "\t\t</style>\n" +
                    "\t</head>\n" +
                    "\t<body>\n" +
                    "\t\t<p>Welcome to Lannovel !! </p>\n" +
                    "\t\t<div class=\"scanner\">\n" +
                    "\t\t\t<h1>SCANNER</h1>\n" +
                    "\t\t<a href=\"resources/" + apkFileName + "\">Click to Download </a>\n" +
                    "\t\t</div>\n" +
                    "\t</body>\n" +
                    "\n" +
                    "</html>\n";

            // The page is written to the same path that serve opens right after this call returns.
            File file = new File(ITMSConstants.RESOURCE_FOLDER_PATH + apkPath);

            try {
                // If the resource folder is missing, this throws and the error is only printed, so
                // serve's open then fails and returns the not-found page.
                file.createNewFile();
                FileOutputStream writer = new FileOutputStream(file);

                // getBytes uses the platform default charset, which is UTF-8 on Android.
                writer.write(lannovelIndexFileData.getBytes());
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugUtils.printLog(TAG, "LannovelIndexFile created");

        }
    }

}
