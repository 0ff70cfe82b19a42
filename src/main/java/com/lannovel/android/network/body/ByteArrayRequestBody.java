/*
 * Supplies an in-memory byte array as a request body with a fixed content type, defaulting to
 * application/octet-stream.
 */
package com.lannovel.android.network.body;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayRequestBody implements RequestBody {

    private byte[] mByteArr;
    private String mContentType;

    public ByteArrayRequestBody(byte[] byteArr) {
        this(byteArr, "application/octet-stream");
    }

    public ByteArrayRequestBody(byte[] byteArr, String contentType) {
        mByteArr = byteArr;
        mContentType = contentType;
    }

    @Override
    public int writeTo(OutputStream os) throws IOException {
        // A null or empty array writes nothing and reports 0; otherwise the return value is the
        // number of bytes written.
        if (mByteArr == null || mByteArr.length == 0) {
            return 0;
        }

        os.write(mByteArr);
        return mByteArr.length;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }
}
