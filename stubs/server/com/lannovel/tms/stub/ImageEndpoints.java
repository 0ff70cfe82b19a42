/*
 * Part of the TMS stub server (a stand-in for the TMS backend written for this project): the trip
 * image upload that TMSImageSyncAdapter calls. Each archive is kept (its name, size and entries
 * under the state's "images"), and GET on the same path lists what was received.
 */
package com.lannovel.tms.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lannovel.tms.stub.TMSStubServer.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.lannovel.tms.stub.TMSStubServer.failure;

class ImageEndpoints {

    private final TMSStubServer mServer;

    ImageEndpoints(TMSStubServer server) {
        mServer = server;
        server.route("POST", "/tms/trip/images", this::upload);
        server.route("GET", "/tms/trip/images", r -> mServer.table("images", new JsonObject()));
    }

    /** Takes a zip (fileName, the archive as the body); refuses one with no entries. */
    private Object upload(Request r) {
        String name = r.param("fileName");
        if (name == null || name.isEmpty() || r.param("file") == null) {
            throw failure(400, null, "FILE_MISSING", "fileName and a zip body are required");
        }
        byte[] data = Base64.getDecoder().decode(r.param("file"));
        JsonArray entries = new JsonArray();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        } catch (IOException e) {
            entries = new JsonArray();
        }
        if (entries.size() == 0) {
            throw failure(400, null, "NOT_A_ZIP", name + " is not a zip archive with files");
        }
        JsonObject image = new JsonObject();
        image.addProperty("userId", r.param("userId"));
        image.addProperty("size", data.length);
        image.add("entries", entries);
        mServer.table("images", new JsonObject()).add(name, image);
        return image;
    }
}
