/*
 * Runnable that passes the error code given at construction to the static VastManager listener's
 * onError when run.
 */
package com.jalnotra.video.vast;

final class ErrorTask implements Runnable {
    private int errorCode;

    ErrorTask(VastManager owner, int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        VastManager.listener.onError(this.errorCode);
    }
}
