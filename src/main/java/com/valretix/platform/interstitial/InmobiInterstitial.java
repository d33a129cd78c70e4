package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.inmobi.InMobiWrapper;

import java.util.Map;

/**
 * the interstitial platform implementation of InMobi
 */
public class InmobiInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_" + InmobiInterstitial.class.getSimpleName();
    public static final String NAME = "Inmobi";
    public static final String VERSION = "7.1.1";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiInterstitial";
    /**
     * 0 no ad, 1 loading, 2 ready, 3 shown, 4 error
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private InMobiInterstitial mInMobiInsertAd;
    private InsertAdListener mInsertAdListener;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private String mOurBlockId = "";
    private String mAppkey = "";

    @Override
    public int getStatusCode(String blockId) {
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, String ourBlockId,
                        InterstitialAdEventListener listener) {
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            LogUtil.e(TAG, "The class of InMobiInterstitial was not found.");
            e.printStackTrace();
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "The third-party platform core class was not found.");
            }
            return;
        }
        if (activity == null || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(blockId)) {
            mStatusCode = 4;
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INITIALIZE_FAILED, "The activity, appkey or blockId is empty.");
            }
            return;
        }
        mActivity = activity;
        mAppkey = appkey;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        mInterstitialAdEventListener = listener;
        if (mInsertAdListener == null) {
            mInsertAdListener = new InsertAdListener();
        }
        LogUtil.i(TAG, "Inmobi preload: " + blockId + " " + ourBlockId);
        reportEvent("03");
        try {
            final long mInMobiBlockId = Long.valueOf(blockId);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInMobiInsertAd == null) {
                        InMobiWrapper.get().initInMobiSDK(mActivity, mAppkey);
                        mInMobiInsertAd = new InMobiInterstitial(mActivity, mInMobiBlockId, mInsertAdListener);
                    }
                    if (mStatusCode == 0 || mStatusCode == 4 || mStatusCode == 3) {
                        mStatusCode = 1;
                        mInMobiInsertAd.load();
                    } else {
                        LogUtil.i(TAG, "Inmobi interstitial ad is loading or loaded. -> " + mStatusCode);
                    }
                }
            });
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "InmobiInterstitial preload failed. -> " + e.toString());
            mStatusCode = 4;
            if (listener != null) {
                listener.onAdFailed(mOurBlockId, ValretixAdsError.INITIALIZE_FAILED, "The blockId is not a number.");
            }
        }
    }

    private void reportEvent(String id) {
        ReportHelper.Builder build = new ReportHelper.Builder().setEventType(id).setDspId(NAME).setDspVersion(VERSION);
        if (!TextUtils.isEmpty(mOurBlockId)) {
            build.setBlockId(mOurBlockId);
        }
        ReportHelper.getInstance().reportInterstitial(build);
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (mInMobiInsertAd != null && mStatusCode == 2) {
            reportEvent("14");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInMobiInsertAd.show();
                }
            });
        } else {
            LogUtil.e(TAG, "The InMobi interstitial ad is not ready. -> " + mStatusCode);
        }
    }

    private class InsertAdListener implements InMobiInterstitial.InterstitialAdListener2 {

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            LogUtil.e(TAG, "Inmobi interstitial ad load failed: " + inMobiAdRequestStatus.getStatusCode()
                    + " " + inMobiAdRequestStatus.getMessage());
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Inmobi interstitial ad load failed: " + inMobiAdRequestStatus.getMessage());
            }
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "Inmobi interstitial ad received.");
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            if (mInMobiInsertAd.isReady()) {
                mStatusCode = 2;
                reportEvent("04");
                if (mInterstitialAdEventListener != null) {
                    mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                }
            } else {
                LogUtil.w(TAG, "Inmobi interstitial ad load success callback but isReady return false.");
            }
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            mStatusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Inmobi interstitial ad display failed.");
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            mStatusCode = 3;
            reportEvent("05");
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            reportEvent("06");
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            reportEvent("07");
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        }
    }
}
