/*
 * UI-thread update of the skip label (view id 10002), posted by ProgressTimerTask with the
 * position it read. Nothing happens when skipOffset is 0 or less.
 */
package com.jalnotra.video.vast.activity;

import android.widget.TextView;

final class SkipLabelRunnable implements Runnable {
    private int currentPositionMilliseconds;
    private ProgressTimerTask timerTask;

    SkipLabelRunnable(ProgressTimerTask progressTimerTask, int currentPositionMilliseconds) {
        this.timerTask = progressTimerTask;
        this.currentPositionMilliseconds = currentPositionMilliseconds;
    }

    @Override
    public final void run() {
        if (this.timerTask.skipOffset > 0) {
            TextView skipLabel = (TextView) this.timerTask.activity.contentLayout.findViewById(10002);
            if (this.timerTask.activity.showCloseText) {
                skipLabel.setText("关闭");
            } else if (this.currentPositionMilliseconds < this.timerTask.skipOffset * 1000) {
                // Shows whole seconds left, with skipOffset in seconds: offset 5 at 2300 ms gives
                // 5 - 2 = 3. The return leaves the two calls below for when the label shows its
                // final text.
                skipLabel.setText("{rep}秒可跳过".replace("{rep}", new StringBuilder().append((int) (((long) this.timerTask.skipOffset) - (this.currentPositionMilliseconds / 1000L))).toString()));
                return;
            } else {
                skipLabel.setText("跳过");
            }
            VASTAdActivity.access$5700(this.timerTask.activity, false);
            VASTAdActivity.access$6300(this.timerTask.activity, true);
        }
    }
}
