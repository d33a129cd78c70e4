/*
 * Runnable that calls the static VastManager listener's onStop when run.
 */
package com.jalnotra.video.vast;

final class StopTask implements Runnable {
    StopTask(VastManager owner) {
    }

    @Override
    public final void run() {
        VastManager.listener.onStop();
    }
}
