package com.dorrarex.SDK.download;

/**
 * Result of one DownloadJob.
 */
public interface DownloadCallback {
    void onSuccess(DownloadTask item);

    void onFailure(DownloadTask item);

    void onNetworkError(DownloadTask item);
}
