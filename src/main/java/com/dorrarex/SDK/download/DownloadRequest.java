package com.dorrarex.SDK.download;

import java.io.File;

/**
 * A file to fetch for an ad: the ad's id (aiid), the URL and where the file goes.
 */
public interface DownloadRequest {
    String getAiid();

    String getUrl();

    File getFile();

    static DownloadRequest of(final String aiid, final String url, final File file) {
        return new DownloadRequest() {
            @Override
            public String getAiid() {
                return aiid;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public File getFile() {
                return file;
            }
        };
    }
}
