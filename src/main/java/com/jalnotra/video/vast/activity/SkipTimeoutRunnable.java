/*
 * Run on the UI thread by ProgressTimerTask when playback stays at position zero too long; it
 * reports error -999 to VastManager.adListener, then closes the ad.
 */
package com.jalnotra.video.vast.activity;

import com.jalnotra.video.vast.VastManager;

final class SkipTimeoutRunnable implements Runnable {
    private ProgressTimerTask timerTask;

    SkipTimeoutRunnable(ProgressTimerTask progressTimerTask) {
        this.timerTask = progressTimerTask;
    }

    @Override
    public final void run() {
        VastManager.adListener.onError(-999);
        this.timerTask.activity.closeAd();
    }
}
