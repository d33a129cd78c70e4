package com.zenrimex.android.sdk.ads.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.android.sdk.ads.callback.DownloadCallback;

/**
 * 系统下载完成的广播
 */
public class DownloadReceiver extends BroadcastReceiver {
    private final DownloadCallback callback;

    public DownloadReceiver(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) && callback != null) {
            callback.onDownloadComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L));
        }
    }
}
