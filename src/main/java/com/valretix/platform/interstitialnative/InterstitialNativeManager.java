/*
 * Singleton that hands ad data and a listener from showAd to InterstitialNativeActivity and relays
 * the activity's events back. showAd stores the bean and listener, then starts the activity. The
 * activity reads the bean in onCreate and reports show, click, failure and close through the on*
 * methods here. Only the latest showAd values are kept, so a second call replaces the listener
 * that an earlier activity's events reach.
 */
package com.valretix.platform.interstitialnative;

import android.app.Activity;
import android.content.Intent;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeCustomBean;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.ref.WeakReference;

public class InterstitialNativeManager {

    private static InterstitialNativeManager sInstance;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private NativeCustomBean mNativeCustomBean;
    /**
     * Weak, so the manager's static lifetime does not keep a finished activity alive.
     */
    private WeakReference<Activity> cache;

    private static final String TAG = "ValretixAds_InterstitialNativeManager";

    private InterstitialNativeManager() {

    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized InterstitialNativeManager getInstance() {
        if (sInstance == null) {
            sInstance = new InterstitialNativeManager();
        }
        return sInstance;
    }

    public void showAd(Activity activity, NativeCustomBean nativeCustomBean, InterstitialAdEventListener adEventListener) {
        mInterstitialAdEventListener = adEventListener;
        mNativeCustomBean = nativeCustomBean;

        Intent intent = new Intent(activity, InterstitialNativeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Each relay does nothing until showAd has set a listener.
     */
    public void onAdShow(String blockId, String platformName) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(blockId, platformName);
        }
    }

    public void onAdFailed(String blockId, ValretixAdsError error, String msg) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(blockId, error, msg);
        }
    }

    public void onAdClick(String blockId) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(blockId);
        }
    }

    public void onAdClose(String blockId) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(blockId);
        }
    }

    public NativeCustomBean getNativeCustomBean() {
        return mNativeCustomBean;
    }

    public void setActivity(Activity activity) {
        cache = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        // Null before setActivity has been called or once the activity has been garbage-collected.
        return null == cache ? null : cache.get();
    }
}
