/*
 * Runnable that calls access$5100 on its activity with true, then logs the activity's skipDelay;
 * it keeps no state of its own.
 */
package com.jalnotra.video.vast.activity;

import com.jalnotra.util.AdNetworkUtil;

final class EnableSkipRunnable implements Runnable {
    private VASTAdActivity activity;

    EnableSkipRunnable(VASTAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VASTAdActivity.access$5100(this.activity, true);
        AdNetworkUtil.logInfo("postDelayed " + this.activity.skipDelay);
    }
}
