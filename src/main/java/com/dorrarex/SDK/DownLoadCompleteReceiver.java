package com.dorrarex.SDK;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the system's "download complete" broadcast to the SDK's APK download manager.
 */
public class DownLoadCompleteReceiver extends BroadcastReceiver {
    private final Dorrarex dorrarex;

    public DownLoadCompleteReceiver(Dorrarex dorrarex) {
        this.dorrarex = dorrarex;
        dorrarex.setReceiverRegistered(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (dorrarex.getDownloadManager() != null && id != -1) {
            dorrarex.getDownloadManager().onComplete(context, id);
        }
    }
}
