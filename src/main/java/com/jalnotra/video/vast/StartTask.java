/*
 * Runnable that calls the static VastManager listener's onStart when run.
 */
package com.jalnotra.video.vast;

final class StartTask implements Runnable {
    StartTask(VastManager owner) {
    }

    @Override
    public final void run() {
        VastManager.listener.onStart();
    }
}
