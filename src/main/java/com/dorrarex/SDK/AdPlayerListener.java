/*
 * Receives playback lifecycle callbacks for an ad's media, from loading through closing or
 * skipping.
 */
package com.dorrarex.SDK;

/**
 * 媒体播放事件
 */
interface AdPlayerListener {
    void onAdLoad(String fileHash);

    void onAdPlay();

    void onAdFinish();

    void onAdShow();

    void onAdError(String error);

    void onAdClose();

    void onAdSkip();
}
