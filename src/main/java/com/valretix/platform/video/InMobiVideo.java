/*
 * Adapts InMobi's interstitial ad object to the platform's video interface. preload checks its
 * inputs and stores the activity and app key, then on the UI thread creates the InMobiInterstitial
 * once and asks it to load; show later displays that same object. InsertAdListener is the single
 * callback object given to the interstitial, and it turns InMobi callbacks into status-code
 * changes, report events and VideoEventListener calls. mStatusCode is the shared state: 1 while
 * loading, 2 when ready, 3 after a rewarded dismissal and 4 after a failure. preload issues a new
 * load only from 0, 3 or 4, and show does nothing until a preload has created the interstitial.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.inmobi.InMobiWrapper;

import java.util.Map;

/**
 * the video platform implementation of InMobi
 */
public class InMobiVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_" + InMobiVideo.class.getSimpleName();
    /**
     * Load state that callers read through getStatusCode; it starts at 0, when no ad has been
     * requested yet.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    /**
     * Created on the UI thread by the first preload that passes validation, then reused for every
     * later load and show.
     */
    private InMobiInterstitial mInMobiInsertAd;
    private InsertAdListener mInsertAdListener;
    /**
     * Stored only after preload's checks pass, so failures found during those checks go to the
     * listener argument directly.
     */
    private VideoEventListener mVideoEventListener;
    /**
     * Our own block id, used in reports and listener callbacks; preload never sets it, so it stays
     * empty until show receives a non-empty id, and callbacks from a first preload carry an empty
     * id.
     */
    private String mOurBlockId = "";
    /**
     * Kept in a field so the UI-thread runnable can initialize the SDK with it.
     */
    private String mAppkey = "";
    private boolean canGiveRewards = false; //是否可发送奖励

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String unitId, VideoEventListener listener) {
        try {
            // Probes for the InMobi SDK class by reflection, so a build without the SDK ends here
            // with THIRD_PARTY_ERROR instead of failing at the first SDK call.
            Class clazz = Class.forName("com.inmobi.ads.InMobiInterstitial");
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "The third-party platform core class was not found.");
            e.printStackTrace();
            if (listener != null) {
                listener.onVideoFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "The third-party platform core class was not found.");
            }
            return;
        }

        //activity为空
        if (activity == null) {
            LogUtil.e(TAG, "The activity can not be null.");
            // Status 4 marks the failure and still lets a later preload start a load.
            mStatusCode = 4;
            if (listener != null) {
                listener.onVideoFailed(blockId, ValretixAdsError.INITIALIZE_FAILED, "The activity can not be null.");
            }
            return;
        } else {
            mActivity = activity;
        }

        //为空或appkey没配置
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.w(TAG, "The appkey is null or empty, may be the config which is downloaded from server is error.");
            mStatusCode = 4;
            if (listener != null) {
                listener.onVideoFailed(blockId, ValretixAdsError.INITIALIZE_FAILED, "The appkey is null or empty.");
            }
            return;
        } else {
            mAppkey = appkey;
        }

        //为空或blockId没配置
        if (TextUtils.isEmpty(blockId)) {
            LogUtil.w(TAG, "The blockId is null or empty, may be the config which is downloaded from server is error.");
            mStatusCode = 4;
            if (listener != null) {
                listener.onVideoFailed(blockId, ValretixAdsError.INITIALIZE_FAILED, "The blockId is null or empty.");
            }
            return;
        }

        // The listener is replaced on every valid preload, but the callback object is created only
        // once, so all loads share one InsertAdListener.
        mVideoEventListener = listener;
        if (mInsertAdListener == null) {
            mInsertAdListener = new InsertAdListener();
        }
        LogUtil.i(TAG, "InMobi video ad appkey is " + appkey + ", position id is " + blockId);
        // 上报预加载
        reportEvent("03");

        try {
            // A non-numeric blockId throws NumberFormatException before anything is posted. The
            // catch below records status 4 and reports the failure to the listener.
            final long mInMobiBlockId = Long.valueOf(blockId);
            // Creation and loading run on the UI thread, so the status check inside sees the value
            // at the time the runnable executes, not the value when preload was called.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // SDK initialization and object creation happen only the first time, so the
                    // app key and block id from later preloads never change an existing
                    // interstitial.
                    if (mInMobiInsertAd == null) {
                        //在加载广告之前，需要调用initialize方法初始化SDK。
                        InMobiWrapper.get().initInMobiSDK(mActivity, mAppkey);
                        mInMobiInsertAd = new InMobiInterstitial(mActivity, mInMobiBlockId, mInsertAdListener);
                    }
                    // For example, two quick preloads issue a single load, because the first one
                    // sets the status to 1 and the second one only logs.
                    if (mStatusCode == 0 || mStatusCode == 4 || mStatusCode == 3) {  //无广告、广告出错或广告已被播放
                        mInMobiInsertAd.load();   //加载广告
                        mStatusCode = 1;  //修改广告加载标志
                    } else { //广告请求中或广告已经就绪
                        LogUtil.i(TAG, "Inmobi video ad is loading or loaded. -> " + mStatusCode);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "InMobiVideo preload failed. -> " + e.toString());
            mStatusCode = 4;
            e.printStackTrace();
            if (listener != null) {
                listener.onVideoFailed(mOurBlockId, ValretixAdsError.INITIALIZE_FAILED, "InMobiVideo preload failed.");
            }
        }
    }

    /**
     * Tags each report with the InMobi DSP id and a fixed version string, and adds our block id
     * only once show has set one.
     */
    private void reportEvent(String id) {
        ReportHelper.Builder build = new ReportHelper.Builder().setEventType(id).setDspId("Inmobi").setDspVersion("7.1.1");
        if (!TextUtils.isEmpty(mOurBlockId)) {
            build.setBlockId(mOurBlockId);
        }
        ReportHelper.getInstance().reportVideo(build);
    }

    @Override
    public void show(Activity activity, String unitId, String blockId) {
        // An empty block id keeps the previous one, so later callbacks keep reporting under the
        // last non-empty id.
        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }

        //广告对象是否已创建
        if (mInMobiInsertAd != null) {

            //上报展示调用
            reportEvent("14");

            // The display is posted to the UI thread without checking mStatusCode, so showing
            // before the ad is ready is left to the SDK to handle.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInMobiInsertAd.show();
                }
            });
        } else {
            LogUtil.e(TAG, "The object of InMobiInterstitial is null.");
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return "Inmobi";
    }


    /**
     * the class of InsertAdListener
     */
    private class InsertAdListener implements InMobiInterstitial.InterstitialAdListener2 {

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Every load failure sets status 4 so that the next preload loads again; the listener
            // gets THIRD_PARTY_ERROR with a fixed message rather than InMobi's own status message.
            LogUtil.e(TAG, "InMobi Video AD load failed.<\"" + inMobiAdRequestStatus.getMessage() + "\">");
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Inmobi Video ad load failed.");
            }
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "InMobi video ad request success.");

        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            // Status 2 and onVideoReady follow only when the interstitial also reports itself
            // ready. Otherwise the status stays 1, and preload will not issue another load until a
            // failure callback changes it.
            if (mInMobiInsertAd.isReady()) { //广告是否准备就绪
                LogUtil.d(TAG, "InMobi Video AD load success.");
                mStatusCode = 2;
                //上报缓存
                reportEvent("04");
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            } else {
                LogUtil.w(TAG, "InMobi Video AD load success callback but isReady return false.");
            }
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            LogUtil.d(TAG, "$InMobiVideo$ video is played, you can give out rewards.");
            // The reward is only recorded here; it reaches the listener when the ad is dismissed.
            canGiveRewards = true;
            //上报完成
            reportEvent("07");
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            // A display failure also sets status 4, which lets the next preload load a fresh ad.
            mStatusCode = 4;
            LogUtil.e(TAG, "$InMobiVideo$ The video display failed.");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "InMobi Video AD display failed.");
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "$InMobiVideo$ The ad will display video.");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "$InMobiVideo$ The ad video is playing.");
            //播放视频
            reportEvent("05");
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            LogUtil.i(TAG, "$InMobiVideo$ The ad is clicked.");
            //上报点击
            reportEvent("06");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "$InMobiVideo$ The ad is dismissed.");
            // Only a dismissal that follows onAdRewardActionCompleted moves the status to 3 and
            // reports a finished video. A dismissal without the reward action sends nothing to the
            // listener and leaves the status unchanged.
            if (canGiveRewards) {
                mStatusCode = 3;
                // 奖励
                reportEvent("08");
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(mOurBlockId, true);
                }
                // Cleared so that the next ad's dismissal needs its own reward action.
                canGiveRewards = false;
            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            LogUtil.i(TAG, "$InMobiVideo$ The user left your app.");
        }
    }
}
