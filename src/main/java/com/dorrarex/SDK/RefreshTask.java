/*
 * Repeats a refresh every interval on a Timer while the Dorrarex instance it weakly references is
 * still alive. Each run calls checkFirstLaunch when the network is available. If the configured
 * refresh interval in seconds, times 1000, no longer equals this task's period, the task
 * reschedules itself on a new Timer with the new period.
 */
package com.dorrarex.SDK;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RefreshTask extends TimerTask {

    private WeakReference<Dorrarex> activityRef;
    // period in milliseconds
    private long interval;
    private Timer timer;

    public RefreshTask(Dorrarex activity, long period) {

        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }

        this.interval = period;
    }

    @Override
    public void run() {
        // The task cancels itself once the referenced instance is collected, or when it was built
        // with null.
        Dorrarex activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            cancel();
            return;
        }
        if (NetworkUtils.isNetworkAvailable(activity.getContext())) {
            activity.checkFirstLaunch();
        }

        // Example: a period of 30000 ms with a configured interval of 60 gives 60000, so the task
        // is replaced; the timer field is set only on tasks created here.
        if (this.interval != SdkConfig.getInstance().getRefreshInterval() * 1000) {
            cancel();
            if (this.timer != null) {
                this.timer.cancel();
            }
            Timer adRefreshTimer = new Timer();
            RefreshTask nextTask = new RefreshTask(activity, SdkConfig.getInstance().getRefreshInterval() * 1000);
            nextTask.timer = adRefreshTimer;
            adRefreshTimer.schedule(nextTask,
                    SdkConfig.getInstance().getRefreshInterval() * 1000, SdkConfig.getInstance().getRefreshInterval() * 1000);
        }
    }
}
