/*
 * Registers one DownloadReceiver wrapping a DownloadCallback through ReceiverHelper and later
 * unregisters it, using a flag so register and unregister stay paired.
 */
package com.zenrimex.android.sdk.ads.api.download;

import android.content.Context;

import com.zenrimex.android.sdk.ads.callback.DownloadCallback;
import com.zenrimex.android.sdk.ads.receiver.DownloadReceiver;
import com.zenrimex.android.sdk.ads.utils.ReceiverHelper;

public final class DownloadReceiverRegistrar {
    private DownloadReceiver downloadReceiver;
    private boolean registered = false;

    public final void register(Context context, DownloadCallback callback) {
        // Calls made while already registered are ignored, so their callback is dropped. After
        // unregister, the next register builds a fresh receiver.
        if (!this.registered) {
            this.downloadReceiver = new DownloadReceiver(callback);
            ReceiverHelper.registerReceiver(context.getApplicationContext(), this.downloadReceiver);
            this.registered = true;
        }
    }

    public final void unregister(Context context) {
        // Calling this before register, or a second time, does nothing.
        if (this.registered && this.downloadReceiver != null) {
            ReceiverHelper.unregisterReceiver(context, this.downloadReceiver);
            this.registered = false;
        }
    }
}
