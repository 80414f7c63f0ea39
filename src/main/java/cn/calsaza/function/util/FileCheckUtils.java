package cn.calsaza.function.util;

import java.io.File;

/**
 * Checks on files the user picks before they are sent.
 */
public class FileCheckUtils {
    /** The largest video that may be sent. */
    public static final long MAX_VIDEO_BYTES = 20L * 1024 * 1024;

    /** True when the video exists and is not larger than MAX_VIDEO_BYTES. */
    public static boolean isNormalVideo(String path) {
        File file = new File(path);
        return file.isFile() && file.length() <= MAX_VIDEO_BYTES;
    }
}
