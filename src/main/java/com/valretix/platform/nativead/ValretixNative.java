/*
 * Adapts an AdxAdNativeSDK instance to the BaseNativePlatform contract for one block. The first
 * preload creates and initialises the SDK with a listener that records status and forwards each
 * event to the caller under this adapter's block id; later preloads only call loadAd again. show,
 * click and unbindView hand the ad bean to the SDK's exposure, click and close methods. They
 * return without effect until preload has created the SDK.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.AdxAdNativeSDK;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Native ad platform backed by the Valretix ADX native SDK.
 */
public class ValretixNative extends BaseNativePlatform {

    public static final String NAME = "Valretix";
    public static final String VERSION = "3.11.0";
    public static final String CLASS_NAME = "com.valretix.platform.nativead.ValretixNative";

    private static final String TAG = "ValretixAds_ValretixNative";
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * 0 until preload and 1 once it runs; the SDK callbacks then set 2 on cache ready, 3 on show
     * and 4 on failure. getStatusCode returns it whatever block id is asked for.
     */
    private int mStatusCode = 0;
    private String mOurBlockId = "";
    private AdxAdNativeSDK mAdxAdNativeSDK;

    @Override
    public void preload(Activity activity, String adapterKey, String adapterVersion, String weight,
                        String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
        // The SDK listener reads this field and mOurBlockId when each event arrives, so a later
        // preload redirects the existing SDK's callbacks to the new listener and block id.
        mInterstitialAdEventListener = interstitialAdEventListener;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        mStatusCode = 1;
        LogUtil.i(TAG, "ValretixNative preload: " + activity + " " + adapterKey + " " + adapterVersion);
        if (mAdxAdNativeSDK == null) {
            mAdxAdNativeSDK = new AdxAdNativeSDK();
            // adapterKey and adapterVersion reach the SDK only on this first call; later preloads
            // with different values reuse the SDK as first initialised.
            mAdxAdNativeSDK.init(activity, adapterKey, adapterVersion, new InterstitialAdEventListener() {
                // The SDK's own ids are ignored; every event is re-keyed to mOurBlockId and, for
                // show, to NAME.
                @Override
                public void onAdShow(String s, String s1) {
                    mStatusCode = 3;
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
                    }
                }

                @Override
                public void onAdClick(String s) {
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onAdClick(mOurBlockId);
                    }
                }

                @Override
                public void onAdClose(String s) {
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onAdClose(mOurBlockId);
                    }
                }

                @Override
                public void onAdFailed(String s, ValretixAdsError valretixAdsError, String s1) {
                    mStatusCode = 4;
                    if (mInterstitialAdEventListener != null) {
                        // Forwards the SDK's description, but always as INTERNAL_ERROR, whatever
                        // error the SDK gave.
                        mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s1);
                    }
                }

                @Override
                public void onCacheReady(String s) {
                    mStatusCode = 2;
                    if (mInterstitialAdEventListener != null) {
                        mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                    }
                }
            });
            mAdxAdNativeSDK.loadAd();
        } else {
            mAdxAdNativeSDK.loadAd();
        }
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View adView) {
        LogUtil.i(TAG, "ValretixNative show: " + nativeAdBeanPro + " " + adView);
        if (nativeAdBeanPro == null || mAdxAdNativeSDK == null) {
            return;
        }
        // Sends a report but does not set status 3; that happens only when the SDK calls back
        // onAdShow.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportNative(builder);
        mAdxAdNativeSDK.onAdExposure(nativeAdBeanPro);
    }

    @Override
    public void click(View adView, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "ValretixNative click: " + nativeAdBeanPro + " " + adView);
        if (nativeAdBeanPro == null || mAdxAdNativeSDK == null) {
            return;
        }
        mAdxAdNativeSDK.onAdClick(nativeAdBeanPro);
    }

    @Override
    public void unbindView(View adView, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "ValretixNative unbindView: " + nativeAdBeanPro + " " + adView);
        if (nativeAdBeanPro == null || mAdxAdNativeSDK == null) {
            return;
        }
        // Unbinding tells the SDK the ad was closed; the view itself is not used.
        mAdxAdNativeSDK.onAdClose(nativeAdBeanPro);
    }



    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "ValretixNative getStatusCode: " + mStatusCode);
        return mStatusCode;
    }


}
