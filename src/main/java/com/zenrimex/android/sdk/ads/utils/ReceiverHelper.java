package com.zenrimex.android.sdk.ads.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;

import com.zenrimex.android.sdk.ads.receiver.DownloadReceiver;

public final class ReceiverHelper {
    private ReceiverHelper() {
    }

    public static void registerReceiver(Context context, DownloadReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static void unregisterReceiver(Context context, DownloadReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            ZplayDebug.w("ReceiverHelper", "receiver was not registered", true);
        }
    }
}
