package com.dorrarex.SDK;


/**
 * The ad being played and the state of its play: the config it was asked with, its session id,
 * when it was shown and how far it has played. prepare() opens the video activity.
 */
class AdItemProvider {
    private final Dorrarex dorrarex;
    private volatile AdItem currentItem;
    private AdConfig config;
    private String sessionId;
    private long timestamp;
    private long showTime;
    private long playProgress;
    private long duration;
    private long actionTime;

    AdItemProvider(Dorrarex dorrarex) {
        this.dorrarex = dorrarex;
    }

    /**
     * Without an ad the play fails at once with no preload item. An interstitial config opens the
     * resized player, any other the full-screen one.
     */
    void prepare(AdItem item, AdConfig config) {
        this.currentItem = item;
        this.config = config;
        this.sessionId = AdUtils2.createUniqueId();
        this.timestamp = System.currentTimeMillis();
        this.showTime = 0;
        this.playProgress = 0;
        this.duration = 0;
        if (item == null) {
            dorrarex.notifyShowFail(new AD_PlayError(PlayErrorCode.ERROR_EXCEPTION,
                    ErrorCode.SDK_ERROR_CODE_NO_PRELOAD_ITEM.getMessage()));
            dorrarex.resetPlayState();
            return;
        }
        if (config != null && config.isInterstitialAD()) {
            dorrarex.showResizedVideo(config);
        } else {
            dorrarex.showFullScreen(config != null ? config : dorrarex.getDefaultAdConfig());
        }
    }

    AdItem getCurrentItem() {
        return currentItem;
    }

    AdConfig getConfig() {
        return config;
    }

    String getSessionId() {
        return sessionId;
    }

    long getTimestamp() {
        return timestamp;
    }

    long getShowTime() {
        return showTime;
    }

    void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    long getPlayProgress() {
        return playProgress;
    }

    void setPlayProgress(long playProgress) {
        this.playProgress = playProgress;
    }

    long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }
}
