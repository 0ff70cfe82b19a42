/*
 * Packs a folder tree into a zip file and deletes folder trees. zipFileAtPath opens the output
 * stream and hands it to addFolder, which walks the tree depth first and calls addFile for each
 * plain file. Entry names carry the path below the source folder, joined with '/'. deleteRecursive
 * empties a folder before removing it.
 */
package com.lannovel.tms.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a trip folder for the image sync and removes folders once zipped.
 */
public class CompressUtils {

    private static final String TAG = CompressUtils.class.getSimpleName();

    /**
     * Writes every file under sourcePath into the zip at toLocation, paths relative to
     * sourcePath. Returns false when it fails.
     */
    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        File source = new File(sourcePath);
        try {
            // The finally below closes this stream even when a file fails to copy; the partly
            // written zip stays at toLocation and false is returned.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(toLocation));
            try {
                addFolder(out, source, "");
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            DebugUtils.printLog(TAG, "zipFileAtPath::" + e.getMessage());
            return false;
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, and such a path then adds
        // no entries.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // For example, file b.jpg in folder a under the source becomes the entry a/b.jpg.
                addFolder(out, file, prefix + file.getName() + "/");
            } else {
                addFile(out, file, prefix + file.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Runs after the children because File.delete fails on a folder that still has entries;
        // its result is not checked.
        file.delete();
    }
}
