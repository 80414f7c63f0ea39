/*
 * Reads a whole file into memory in 8 KB chunks and returns one byte array; a null path or any
 * IOException gives null, and the stream is closed either way.
 */
package cn.calsaza.nativeui.helper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileKit {

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] fileToStream(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
