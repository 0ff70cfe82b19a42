package com.lannovel.android.network.body;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {

    /**
     * Writes the body and returns the number of bytes written.
     */
    int writeTo(OutputStream os) throws IOException;

    String getContentType();
}
