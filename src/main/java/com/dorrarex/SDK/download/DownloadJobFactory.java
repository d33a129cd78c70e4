package com.dorrarex.SDK.download;

import android.content.Context;

import com.dorrarex.SDK.FileAdType;

import javax.net.ssl.SSLContext;

/**
 * Makes the job for one queued file. Every type is a plain fetch into its target file; a cached
 * request fetches again even when the file is there. A non-null sslContext (the pinned one)
 * secures https fetches.
 */
public class DownloadJobFactory {
    public static DownloadJob create(FileAdType adType, Context context, DownloadTask task,
                                     DownloadCallback callback, boolean isCached, SSLContext sslContext) {
        return new DownloadJob(task, callback, sslContext);
    }
}
