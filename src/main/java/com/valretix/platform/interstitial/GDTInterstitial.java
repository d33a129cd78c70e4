/*
 * Loads and shows a GDT interstitial through the SDK's InterstitialAD, reporting each stage to
 * ReportHelper and the Valretix listener. preload stores the ids, reports event 03, sets status 1
 * and has one InterstitialAD load on the main thread, creating it with a GDTListener on first use;
 * show reports event 14 and displays it. GDTListener then moves statusCode to 2 on receipt, 3 on
 * open and 4 on failure, and getStatusCode returns it.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广告平台 : GDT
 */
public class GDTInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_GDTInterstitial";

    /**
     * 平台类名
     */
    public static final String CLASS_NAME = "com.qq.e.ads.interstitial.InterstitialAD";

    /**
     * 平台名字
     */
    public static final String NAME = "GDT";  //use for statistics

    /**
     * 平台版本
     */
    public static final String VERSION = "4.18.569";

    /**
     * 广告位的状态：1开始请求 2广告加载结束 3广告展示 4加载失败
     */
    public int statusCode = 0;

    private InterstitialAdEventListener mInterstitialAdEventListener;

    private Activity mActivity;

    private InterstitialAD mInterstitialAD;

    private String mAppkey = "";

    private String mBlockId = "";

    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, final String blockId, final String slotId,
                        final String adapterId, String slotKey,
                        InterstitialAdEventListener interstitialAdEventListener) {
        // If the GDT class cannot be loaded, preload returns before storing anything, reporting or
        // changing the status, and the Valretix listener gets no callback.
        Class<?> interstitial = null;
        try {
            interstitial = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (interstitial == null) {
            return;
        }

        mInterstitialAdEventListener = interstitialAdEventListener;
        mActivity = activity;
        // blockId and slotId are the two ids given to the InterstitialAD constructor, slotKey our
        // own block id; an empty value keeps the one stored before.
        if (!TextUtils.isEmpty(blockId)) {
            mAppkey = blockId;
        }
        if (!TextUtils.isEmpty(slotId)) {
            mBlockId = slotId;
        }
        if (!TextUtils.isEmpty(slotKey)) {
            mOurBlockId = slotKey;
        }
        LogUtil.i(TAG, "GDT preload： " + blockId + " " + slotId + " " + slotKey);
        ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(reportBuild);
        // Status 1 is set on the calling thread before the load is even posted, so a caller
        // polling getStatusCode sees 1 at once.
        statusCode = 1;
        if (mInterstitialAD != null) {
            // loadAD runs on the main thread: directly when already there, otherwise posted
            // through the activity.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mInterstitialAD.loadAD();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialAD.loadAD();
                    }
                });
            }
        } else {
            // The first preload builds the ad object and its listener on the main thread; later
            // preloads reuse that object.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because two preloads can each post this
                    // branch before either runs; the check lets only the first create an ad
                    // object, and both then call loadAD. Ids passed to later preloads never reach
                    // the existing object.
                    if (mInterstitialAD == null) {
                        mInterstitialAD = new InterstitialAD(mActivity, mAppkey, mBlockId);
                        GDTListener listener = new GDTListener();
                        mInterstitialAD.setADListener(listener);
                    }
                    mInterstitialAD.loadAD();
                }
            });
        }
    }


    /**
     * mInterstitialAD must already exist, which means a preload's posted runnable has run; show
     * itself does not create or load it.
     */
    @Override
    public void show(final Activity activity, String slotId, String slotKey) {
        LogUtil.i(TAG, "GDT show: " + slotId + " " + slotKey);
        if (!TextUtils.isEmpty(slotKey)) {
            mOurBlockId = slotKey;
        }
        ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                .setEventType("14")
                .setDspId(NAME).setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(reportBuild);
        // As in preload, the show call runs on the main thread, inline or posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mInterstitialAD.show(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAD.show(activity);
                }
            });

        }
    }


    /**
     * The slot argument is ignored; one status covers this platform object.
     */
    @Override
    public int getStatusCode(String slotId) {
        LogUtil.i(TAG, "GDT getStatusCode: " + statusCode);
        return statusCode;
    }

    /**
     * Inner class, so each callback writes the outer statusCode and reads mOurBlockId at call
     * time, which is the latest value set by preload or show.
     */
    public class GDTListener implements InterstitialADListener {


        @Override
        public void onADReceive() {
            statusCode = 2;
            ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME).setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(reportBuild);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            LogUtil.e(TAG, "GDT errorcode： " + adError.getErrorCode() + "   " + adError.getErrorMsg());
            // Status 4; for error code 7 and message empty, the text passed on is code:7 then
            // three spaces then message:empty.
            statusCode = 4;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,"code:" + adError.getErrorCode()+"   " + "message:" + adError.getErrorMsg());
            }
        }

        @Override
        public void onADOpened() {
            // Status 3 and onAdShow come from the open callback, while the 05 report is sent
            // separately from onADExposure.
            statusCode = 3;
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onADExposure() {
            ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                    .setEventType("05")
                    .setDspId(NAME).setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(reportBuild);
        }


        @Override
        public void onADClicked() {
            ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                    .setEventType("06")
                    .setDspId(NAME).setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(reportBuild);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }


        /**
         * Leaving the app is neither reported nor forwarded.
         */
        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADClosed() {
            // Reports event 07 and forwards the close; statusCode is not changed here.
            ReportHelper.Builder reportBuild = new ReportHelper.Builder()
                    .setEventType("07")
                    .setDspId(NAME).setDspVersion(VERSION)
                    .setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(reportBuild);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }
    }
}
