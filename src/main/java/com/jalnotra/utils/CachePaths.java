package com.jalnotra.utils;

/**
 * Where cached video files live; set from the app's cache dir when the video manager starts.
 */
public class CachePaths {
    public static String videoCacheDir;
}
