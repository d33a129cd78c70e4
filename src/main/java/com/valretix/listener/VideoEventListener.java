/*
 * Reports a video block's lifecycle by block ID. Load failure carries a ValretixAdsError and a
 * message, while onPlayFailed carries only the ID.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * The callback of request active video ads data.
 */
public interface VideoEventListener {

    void onVideoReady(String blockId);
    void onVideoStarted(String blockId , String completeInfo);
    void onVideoFinished(String blockId , boolean isCompletePlay);
    void onVideoClick(String blockId);
    void onVideoFailed(String blockId , ValretixAdsError errorCode, String errorMessage);
    void onPlayFailed(String blockId);
}
