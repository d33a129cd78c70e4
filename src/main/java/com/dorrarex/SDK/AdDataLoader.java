package com.dorrarex.SDK;

/**
 * The preload that follows a known config: cached splash and ads are loaded, the ad list and the
 * splash are requested, the launch and the last session are reported, stored logs are resent and
 * the refresh timer runs.
 */
class AdDataLoader {
    private final Dorrarex dorrarex;
    private boolean timerStarted;

    AdDataLoader(Dorrarex dorrarex) {
        this.dorrarex = dorrarex;
    }

    void start() {
        dorrarex.initResources();
        dorrarex.setPreloadReady(true);
        PreloadAdManager.getInstance().reloadPreloadList(true, false);
        dorrarex.preloadAgain();
        dorrarex.flushFirstLoadTime();
        dorrarex.recordSession();
        LogManager.getInstance().sendStored();
        if (!timerStarted) {
            timerStarted = true;
            dorrarex.startTimer();
        }
    }
}
