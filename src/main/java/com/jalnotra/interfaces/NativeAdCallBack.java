package com.jalnotra.interfaces;

import java.util.List;

/**
 * Results of AdViewNative.requestAd, on the main thread.
 */
public interface NativeAdCallBack {
    /** A list of NativeAdBean. */
    void onNativeAdReceived(List ads);

    void onNativeAdReceiveFailed(String error);

    /** 4 downloading, 8 downloaded, 16 status changed. */
    void onDownloadStatusChange(int status);
}
