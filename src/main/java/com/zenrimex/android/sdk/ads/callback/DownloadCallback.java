package com.zenrimex.android.sdk.ads.callback;

public interface DownloadCallback {
    /**
     * @param downloadId 系统下载任务 id
     */
    void onDownloadComplete(long downloadId);
}
