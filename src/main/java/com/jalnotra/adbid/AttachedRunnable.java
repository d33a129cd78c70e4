package com.jalnotra.adbid;

/**
 * Reports the banner displayed once it is attached and laid out.
 */
final class AttachedRunnable implements Runnable {
    private AdViewBIDView view;

    AttachedRunnable(AdViewBIDView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.reportDisplayed();
    }
}
