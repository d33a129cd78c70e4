package com.jalnotra.utils;

/**
 * The rules a video download follows: what is cached already, room in the cache, and results.
 */
public interface VideoCacheListener {
    int checkLocalVideo(String videoUrl, String videoName, long videoSize);

    void onVideoCached(int vastModelIndex, String localPath);

    boolean ensureCacheSpace(long videoSize);

    boolean ensureCacheDir();

    void onVideoCacheFailed(int errorCode);
}
