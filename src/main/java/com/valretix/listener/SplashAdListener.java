package com.valretix.listener;

import com.valretix.IValretixAdsListener;

/**
 * The callback of request active splash ads data.
 */
public interface SplashAdListener extends IValretixAdsListener {
    /**
     * When click skip.
     */
    void onAdSkip(long cacheTime);

}
