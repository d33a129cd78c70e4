/*
 * Adapts the Yumi SDK to the platform's video interface. preload probes for the Yumi and protobuf
 * classes, stores the activity, listener and app key, sends a report, and creates one YumiMedia on
 * the main thread, which then requests media. getStatusCode polls isMediaPrepared until it returns
 * true and then latches readiness in isReady. show reports and calls showMedia on the UI thread.
 * The inner listener uses isPlayed and isReward to track one playback from exposure through reward
 * to close.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUIDestroy;
import com.zenrimex.android.sdk.ads.publish.YumiMedia;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiMediaListener;

/**
 * Indicate that you can use the function of yumi's video advertising by the class ;
 *
 */

public class YumiVideo extends BaseVideoPlatform implements IUIDestroy {

    private static final String TAG = "ValretixAds_YumiVideo";
    public static final String NAME = "Yumi";
    public static final String VERSION = "3.0.2.1";
    /**
     * Both class names are probed in preload; if either is missing, Class.forName throws and
     * preload returns early.
     */
    public static final String CLASS_NAME = "com.zenrimex.android.sdk.ads.publish.YumiMedia";
    private static final String LIB_PROTOBUF = "com.google.protobuf.Message";
    private VideoEventListener mVideoEventListener;
    private int mStatusCode = 0;
    private YumiMedia mMedia;
    private Activity mActivity;
    /**
     * Set by getStatusCode once media is prepared, and cleared on exposure so that polling starts
     * again for the next ad.
     */
    private boolean isReady;
    /**
     * Set by onMediaIncentived, passed to onVideoFinished on close, then cleared.
     */
    private boolean isReward;
    /**
     * Keeps repeated exposure callbacks in one playback from reporting a start more than once;
     * cleared on close.
     */
    private boolean isPlayed;
    private String mOurBlockId = "";
    private String mAppkey = "";
    private IYumiMediaListenerImpl mYumiMediaListenerImpl;

    /**
     * mMedia is not set to null here, so a later preload does not create a new YumiMedia.
     */
    @Override
    public void onDestroy() {
        if (mMedia != null) {
            mMedia.onDestory();
        }
    }

    /**
     * onResume and onPause are empty: nothing is forwarded to this SDK.
     */
    public void onResume() {}

    public void onPause() {}


    /**
     * Queries the SDK only while not ready and after media exists; otherwise it returns the cached
     * code. Example: the first call after media is prepared sets isReady, status 2 and one report;
     * later calls skip the query until exposure clears isReady.
     */
    @Override
    public int getStatusCode() {
        long start = System.currentTimeMillis();

        if (!isReady && mMedia != null) {
            if (mMedia.isMediaPrepared()) {
                LogUtil.d(TAG, "getStatusCode----------->");
                isReady = true;
                mStatusCode = 2;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04").setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            } else {
                LogUtil.d(TAG, "getStatusCode2----------->");
                mStatusCode = 1;
            }
        }
        LogUtil.v(TAG, NAME + " getStatusCode：" + (System.currentTimeMillis() - start) + "ms");
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, String appkey, String blockId, String extra, VideoEventListener videoEventListener) {
        try {
            Class<?> yumi = Class.forName(CLASS_NAME);
            Class<?> yumiProtobuf = Class.forName(LIB_PROTOBUF);
            if (yumi == null) {
                LogUtil.e(TAG, "Yumi is not exist!");
            }
            if (yumiProtobuf == null) {
                LogUtil.e(TAG, "Yumi protobuf is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mActivity = activity;
        mVideoEventListener = videoEventListener;
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }
        LogUtil.i(TAG, "Yumi preload: " + activity + " " + appkey + " " + blockId + " " + extra);
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03").setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // Each preload resets status to 1 unless the media is already known to be prepared.
        mStatusCode = isReady ? 2 : 1;
        // YumiMedia is created only once. On the main thread it uses the appkey argument; from
        // another thread the posted task reads mActivity and mAppkey, which keep the earlier key
        // if this call's appkey is empty.
        if (mMedia == null) {
            if(Looper.myLooper() == Looper.getMainLooper())
            {
                mMedia = new YumiMedia(activity, appkey);
                mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
                mMedia.setMediaEventListner(mYumiMediaListenerImpl);
                mMedia.requestYumiMedia();
            }else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMedia = new YumiMedia(mActivity,mAppkey);
                        mYumiMediaListenerImpl = new IYumiMediaListenerImpl();
                        mMedia.setMediaEventListner(mYumiMediaListenerImpl);
                        mMedia.requestYumiMedia();
                    }
                });
            }
        }
    }

    private class IYumiMediaListenerImpl implements IYumiMediaListener {

        /**
         * isReady is cleared on every exposure. Status 3 and onVideoStarted happen only when a
         * listener exists, but the report is sent either way.
         */
        @Override
        public void onMediaExposure() {
            // 视频已成功播放，缓存的视频已清空，开发者可以监听此回调以便在视频播放前中后添加一些业务
            // 比如暂停网络下载相关任务，暂停游戏背景音乐等
            isReady = false;
            if (!isPlayed) {
                LogUtil.d(TAG, "Yumi onMediaExposure");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
                isPlayed = true;
            }
        }

        @Override
        public void onMediaClosed() {
            // 视频已关闭，通知监听者播放结束
            LogUtil.d(TAG, "Yumi onMediaClosed " + "ourblockid-->" + mOurBlockId);
            isPlayed = false;
            // onVideoFinished receives whatever onMediaIncentived set. isReward
            // is then cleared for the next playback.
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public void onMediaClicked() {
            //视频被点击，开发者在此回调中可以根据自身需要进行相应的视频被点击处理
            LogUtil.d(TAG, "Yumi onMediaClicked");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        /**
         * Sends two reports, 07 and then 08, each time the reward fires.
         */
        @Override
        public void onMediaIncentived() {
            //用户已成功领取视频播放奖励，开发者可以在此进行放发奖励逻辑，也可以根据开发者实际需要进行其它相关业务的处理。 比如继续网络下载相关任务，继续游戏背景音乐等。
            LogUtil.d(TAG, "Yumi onMediaIncentived");
            isReward = true;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            ReportHelper.Builder builder1 = new ReportHelper.Builder()
                    .setEventType("08")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder1);
        }

    }

    /**
     * The report is sent even when mMedia is null, in which case nothing is shown and no callback
     * follows. An empty ourBlockId keeps the previous mOurBlockId.
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "YumiVideo show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        if (mMedia != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMedia.showMedia();
                }
            });
        }
    }

    /**
     * No permissions are requested for this platform.
     */
    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }
}
