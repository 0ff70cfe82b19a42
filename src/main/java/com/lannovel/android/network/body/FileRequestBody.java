/*
 * Streams a file's contents as a request body. The content type is given by the caller, defaults
 * to application/octet-stream, or is guessed from the file extension by newRequestBody.
 */
package com.lannovel.android.network.body;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRequestBody implements RequestBody {

    private File mFile;
    private String mContentType;

    public FileRequestBody(String filePath) {
        this(new File(filePath));
    }

    public FileRequestBody(File file) {
        this(file, "application/octet-stream");
    }

    public FileRequestBody(String filePath, String contentType) {
        this(new File(filePath), contentType);
    }

    public FileRequestBody(File file, String contentType) {
        mFile = file;
        mContentType = contentType;
    }

    public static FileRequestBody newRequestBody(File file) {
        if(file==null)
            return  null;
        // For example, a file named photo.jpg gives the extension jpg, and MimeTypeMap yields
        // image/jpeg; an unknown extension leaves the content type null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.parse(file.toString()).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return  new FileRequestBody(file,mimeType);
    }

    @Override
    public int writeTo(OutputStream os) throws IOException {
        if (mFile == null) {
            return 0;
        }

        InputStream is = null;
        try {
            int read;
            int bufferSize = 8192;
            byte[] bytes = new byte[bufferSize];
            is = new FileInputStream(mFile);

            int totalRead = 0;
            // Copies in 8192-byte chunks until read returns -1 and returns the byte total; the
            // caller's stream is left open.
            while ((read = is.read(bytes, 0, bytes.length)) > 0) {
                os.write(bytes, 0, read);
                totalRead += read;
            }

            return totalRead;
        } finally {
            // Closes the file even if a write to os throws.
            if (is != null) {
                is.close();
            }
        }
    }

    @Override
    public String getContentType() {
        return mContentType;
    }
}
