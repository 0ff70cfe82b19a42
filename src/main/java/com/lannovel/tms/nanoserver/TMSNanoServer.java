package com.lannovel.tms.nanoserver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local report server: NanoHTTPD 2.3.1 with the response forms that TMSNanoServerService
 * builds. Its five-argument serve(uri, method, headers, parms, files) gets the raw query under
 * "NanoHttpd.QUERY_STRING" from NanoHTTPD itself.
 */
public abstract class TMSNanoServer extends NanoHTTPD {

    public TMSNanoServer(int port) {
        super(port);
    }

    public static class Response extends NanoHTTPD.Response {

        /** A streamed (chunked) body; a null stream gives an empty body. */
        public Response(Status status, String mimeType, InputStream data) {
            super(status, mimeType, data, -1);
        }

        /** An OK html page with this text. */
        public Response(String msg) {
            this(Status.OK, MIME_HTML, new ByteArrayInputStream(msg.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
