package com.valretix;

import android.app.Activity;

import com.valretix.properties.ClientProperties;

public class ValretixInterstitialAd2 extends ValretixInterstitialAd{

    public ValretixInterstitialAd2(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isReady(String blockId) {
        // Calls go to the instance registered under "interstitial" so readiness, retry and show
        // state stay in one place; the registered instance itself handles them, avoiding endless
        // recursion.
        if (ClientProperties.sdkMap.containsKey("interstitial") && ClientProperties.sdkMap.get("interstitial") != this) {
            return  ((ValretixInterstitialAd)ClientProperties.sdkMap.get("interstitial")).isReady(blockId);
        } else {
            return super.isReady(blockId);
        }
        
    }

    @Override
    public boolean isReady(String blockId, boolean needCheckShowLimit) {
        if (ClientProperties.sdkMap.containsKey("interstitial") && ClientProperties.sdkMap.get("interstitial") != this) {
            return  ((ValretixInterstitialAd)ClientProperties.sdkMap.get("interstitial")).isReady(blockId, needCheckShowLimit);
        } else {
            return super.isReady(blockId, needCheckShowLimit);
        }
    }

    @Override
    public void show(Activity activity, String blockId) {
        if (ClientProperties.sdkMap.containsKey("interstitial") && ClientProperties.sdkMap.get("interstitial") != this) {
            ((ValretixInterstitialAd)ClientProperties.sdkMap.get("interstitial")).show(activity, blockId);
        } else {
            super.show(activity, blockId);
        }
        
    }

    @Override
    public void onMessageReceived(String action) {
        // Broadcasts follow the same forwarding as the other calls; this instance handles them
        // when nothing else is registered.
        if (ClientProperties.sdkMap.containsKey("interstitial") && ClientProperties.sdkMap.get("interstitial") != this) {
            ((ValretixInterstitialAd)ClientProperties.sdkMap.get("interstitial")).onMessageReceived(action);
        } else {
            super.onMessageReceived(action);
        }
        
    }

}
