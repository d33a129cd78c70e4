/*
 * Periodic playback check for VASTAdActivity. Each run reads the media player's position and
 * counts time stuck at zero, closing the ad with an error once that passes 15 seconds. Otherwise
 * it refreshes the skip label on the UI thread and fires at most one quartile tracking event
 * through access$3800. Progress lives in the activity's zeroPositionTime and quartileIndex fields,
 * so the task and the activity share it.
 */
package com.jalnotra.video.vast.activity;

import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final VASTAdActivity activity;
    final int skipOffset;

    ProgressTimerTask(VASTAdActivity activity, int skipOffset) {
        this.activity = activity;
        this.skipOffset = skipOffset;
    }

    @Override
    public final void run() {
        int currentPositionMilliseconds = this.activity.mediaPlayer.getCurrentPosition();
        int currentPositionPercentage = -1;
        try {
            if (currentPositionMilliseconds == 0) {
                // Each zero reading adds 250. Starting from 0, the 61st consecutive one gives
                // 15250, which passes the limit and posts SkipTimeoutRunnable.
                this.activity.zeroPositionTime = this.activity.zeroPositionTime + 250;
                if (this.activity.zeroPositionTime > 15000) {
                    this.activity.runOnUiThread(new SkipTimeoutRunnable(this));
                }
                return;
            }
            if (this.activity.zeroPositionTime != 0) {
                this.activity.zeroPositionTime = 0;
            }
            // A zero videoDuration throws here, and the catch cancels the task. Example: 7500 ms
            // of 30000 gives 25.
            currentPositionPercentage = (currentPositionMilliseconds * 100) / this.activity.videoDuration;
        } catch (Exception ex) {
            AdNetworkUtil.logInfo("mediaPlayer.getCurrentPosition exception: " + ex.getMessage());
            cancel();
            return;
        }
        if (this.activity.skipCountdownEnabled) {
            this.activity.runOnUiThread(new SkipLabelRunnable(this, currentPositionMilliseconds));
        }
        // One quartile fires per run, with thresholds 0, 25, 50 and 75 for indexes 0 to 3. A jump
        // to 60% therefore fires start, then first quartile and midpoint on later runs. Index 4
        // and up sends no event.
        if (currentPositionPercentage >= this.activity.quartileIndex * 25) {
            if (this.activity.quartileIndex == 0) {
                AdNetworkUtil.logInfo("Video at start: (" + currentPositionPercentage + "%)");
                VASTAdActivity.access$3800(this.activity, TRACKING_EVENTS_TYPE.start);
            } else if (this.activity.quartileIndex == 1) {
                AdNetworkUtil.logInfo("Video at first quartile: (" + currentPositionPercentage + "%)");
                VASTAdActivity.access$3800(this.activity, TRACKING_EVENTS_TYPE.firstQuartile);
            } else if (this.activity.quartileIndex == 2) {
                AdNetworkUtil.logInfo("Video at midpoint: (" + currentPositionPercentage + "%)");
                VASTAdActivity.access$3800(this.activity, TRACKING_EVENTS_TYPE.midpoint);
            } else if (this.activity.quartileIndex == 3) {
                AdNetworkUtil.logInfo("Video at third quartile: (" + currentPositionPercentage + "%)");
                VASTAdActivity.access$3800(this.activity, TRACKING_EVENTS_TYPE.thirdQuartile);
            }
            this.activity.quartileIndex = this.activity.quartileIndex + 1;
        }
    }
}
