package com.dorrarex.SDK.download;

import com.dorrarex.SDK.FileAdType;

import java.io.File;

/**
 * One queued download. state is set by the result: 1 success, 2 failure, 4 network error.
 */
public class DownloadTask {
    public int state;
    private final FileAdType adType;
    private final String url;
    private final File file;

    private DownloadTask(FileAdType adType, String url, File file) {
        this.adType = adType;
        this.url = url;
        this.file = file;
    }

    public static DownloadTask create(FileAdType adType, DownloadRequest request) {
        return new DownloadTask(adType, request.getUrl(), request.getFile());
    }

    public FileAdType getAdType() {
        return adType;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }
}
