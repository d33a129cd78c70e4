/*
 * Abstract base for interstitial ad platforms that redeclares the three
 * InterstitialPlatformInterface methods as abstract, so each subclass such as AdviewInterstitial
 * and GDTInterstitial must implement preload, show and getStatusCode.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.inteface.InterstitialPlatformInterface;
import com.valretix.listener.InterstitialAdEventListener;

public abstract class BasePlatform implements InterstitialPlatformInterface {


    @Override
    public abstract void preload(Activity activity, String blockId, String slotId,
                                 String adapterId, String slotKey,
                                 InterstitialAdEventListener interstitialAdEventListener);

    @Override
    public abstract void show(Activity activity, String blockId, String slotKey);

    @Override
    public abstract int getStatusCode(String slotKey);
}
