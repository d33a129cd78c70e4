package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * The callback of request active interstitial ads data.
 */
public interface InterstitialAdEventListener {

    void onCacheReady(String blockId);
    void onAdShow(String blockId , String completeInfo);
    void onAdClose(String blockId);
    /**
     * Failure reports carry both a ValretixAdsError code and free-text details.
     */
    void onAdFailed(String blockId, ValretixAdsError errorCode, String errorMessage);
    void onAdClick(String blockId);
}
