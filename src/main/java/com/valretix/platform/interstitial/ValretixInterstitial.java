package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adx.AdxAdInterstitialSDK;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Valretix 自有插屏广告平台
 */
public class ValretixInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_ValretixInterstitial";
    public static final String NAME = "Valretix";
    public static final String CLASS_NAME = "com.valretix.platform.interstitial.ValretixInterstitial";
    public static final String VERSION = "3.11.0";

    /**
     * 广告位的状态：1开始请求 2广告加载结束 3广告展示 4加载失败
     */
    private int mStatusCode = 0;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private AdxAdInterstitialSDK mAdInterstitialSDK;
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret,
                        String ourBlockId, InterstitialAdEventListener listener) {
        LogUtil.i(TAG, "ValretixInterstitial preload: " + appKey + " " + blockId + " " + ourBlockId);
        mInterstitialAdEventListener = listener;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
        mStatusCode = 1;
        if (mAdInterstitialSDK == null) {
            mAdInterstitialSDK = AdxAdInterstitialSDK.getInstance();
            mAdInterstitialSDK.init(activity, appKey, new AdxListenerImpl());
        }
        mAdInterstitialSDK.loadAd();
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "ValretixInterstitial show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mAdInterstitialSDK != null && 2 == mStatusCode) {
            mAdInterstitialSDK.show(activity, mOurBlockId);
        }
    }

    @Override
    public int getStatusCode(String blockId) {
        LogUtil.i(TAG, "ValretixInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    private class AdxListenerImpl implements InterstitialAdEventListener {

        @Override
        public void onCacheReady(String blockId) {
            LogUtil.d(TAG, "onCacheReady getCacheReady -->" + mAdInterstitialSDK.getCacheReady());
            if (mAdInterstitialSDK.getCacheReady()) {
                mStatusCode = 2;
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                }
            }
        }

        @Override
        public void onAdShow(String blockId, String platformName) {
            LogUtil.d(TAG, "onAdShow");
            mStatusCode = 3;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(blockId, NAME);
            }
        }

        @Override
        public void onAdClose(String blockId) {
            LogUtil.d(TAG, "onAdClose");
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(blockId);
            }
        }

        @Override
        public void onAdFailed(String blockId, ValretixAdsError errorCode, String errorMessage) {
            LogUtil.d(TAG, "onAdFailed: " + errorMessage);
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, errorCode, errorMessage);
            }
        }

        @Override
        public void onAdClick(String blockId) {
            LogUtil.d(TAG, "onAdClick");
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(blockId);
            }
        }
    }
}
