/*
 * Adapts the AdView video SDK to the BaseVideoPlatform contract. preload checks that the SDK class
 * can be loaded, stores the key, block id, activity and listener, sends a report, and then builds
 * an AdViewVideoManager on the UI thread, wired to the inner AdViewListenerImpl. That listener
 * turns SDK callbacks into mStatusCode changes, report events and VideoEventListener calls. show
 * reports and asks the manager to play, so preload must have run first. mStatusCode and
 * mOurBlockId are shared between the outer methods and the callbacks, and callers poll
 * getStatusCode to decide when to show.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalnotra.video.AdViewVideoInterface;
import com.jalnotra.video.AdViewVideoManager;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

public class AdviewVideo extends BaseVideoPlatform {

    public static final String NAME = "Adview";
    public static final String VERSION = "3.4.2";
    public static final String CLASS_NAME = "com.jalnotra.video.AdViewVideoManager";
    private static final String TAG = "ValretixAds_AdViewVideo";

    // 状态码: 0 初始, 1 加载中, 2 就绪, 3 已播放, 4 失败
    private int mStatusCode = 0;

    private Context mContext;
    private Activity mActivity;
    private String mAppkey = "";
    private String mBlockId = "";
    private String mOurBlockId = "";
    private AdViewVideoManager mAdViewVideoManager;
    private AdViewListenerImpl mAdViewListener;
    private VideoEventListener mVideoEventListener;

    @Override
    public int getStatusCode() {
        return AdviewVideo.this.mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String channel, VideoEventListener videoEventListener) {

        // 检查弟3方组件是否存在
        try {
            // Class.forName throws when the AdView SDK is not on the classpath, and preload
            // returns at the catch before touching any field.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "AdView is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 检查activity是否为空
        if (activity == null) {
            return;
        }

        // 检查appkey是否传入
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }

        // 检查blockid是否传入
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        // Logs the raw arguments, not the stored fields, so an empty argument shows here even when
        // an earlier key is reused.
        LogUtil.i(TAG, "AdView preload:\nappkey-->" + appkey + "\nblockid-->" + blockId);


        // 初始化变量
        if (mContext == null) {
            // Only the first preload sets the application context, and later calls keep it.
            mContext = activity.getApplicationContext();
        }
        mActivity = activity;
        mVideoEventListener = videoEventListener;

        // 上报
        ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder);


        // 若是可以重新初始化，则进行初始化
        if (mStatusCode != 1) {
            // One listener instance is reused by every manager this adapter creates.
            if (mAdViewListener == null) {
                mAdViewListener = new AdViewListenerImpl();
            }

            // The status change and the manager construction both run on the UI thread, so
            // mStatusCode only becomes 1 once this runnable runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusCode = 1;
                    // Each run replaces mAdViewVideoManager, so show plays whatever the latest
                    // preload created.
                    mAdViewVideoManager = new AdViewVideoManager(mActivity, mAppkey, mBlockId, mAdViewListener, false);
                    mAdViewVideoManager.setVideoOrientation(7);
                }
            });
        }

    }


    @Override
    public void show(Activity activity, String params, String blockId) {
        LogUtil.i(TAG, "AdviewVideo: " + blockId);
        if (!TextUtils.isEmpty(blockId)) {
            // An empty block id keeps the one from the previous show, and callbacks and reports
            // are tagged with it.
            mOurBlockId = blockId;
        }

        // 上报
        ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder);

        // Plays on the activity passed to show rather than the one stored by preload.
        mAdViewVideoManager.playVideo(activity);
    }


    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * Inner class so the callbacks can write the adapter's mStatusCode and read its listener and
     * block id.
     */
    private class AdViewListenerImpl implements AdViewVideoInterface {
        /**
         * vast协议的调用
         */
        @Override
        public void onReceivedVideo(String vast) {
            LogUtil.d(TAG, "onReceivedVideo vast-->" + vast);
        }

        /**
         * 视频获取失败的回调
         */
        @Override
        public void onFailedReceivedVideo(String error) {
            LogUtil.d(TAG, "onFailedReceivedVideo error-->" + error);

            // Status 4 lets the next preload rebuild the manager, because only status 1 blocks it.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, error);
            }
        }

        /**
         * 视频预展示完成可调用play的时候
         */
        @Override
        public void onVideoReady() {
            LogUtil.d(TAG, "onVideoReady");
            mStatusCode = 2;

            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);

            if (mVideoEventListener != null) {
                // mOurBlockId is only set in show, so a ready callback after the first preload
                // passes an empty block id.
                mVideoEventListener.onVideoReady(mOurBlockId);
            }
        }

        /**
         * 视频开始播放
         */
        @Override
        public void onVideoStartPlayed() {
            LogUtil.d(TAG, "onVideoStartPlayed");
            // Starting and finishing both leave status 3, so getStatusCode reports no ready ad
            // until another preload succeeds.
            mStatusCode = 3;

            // 上报
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        /**
         * 视频播放完成
         */
        @Override
        public void onVideoFinished() {
            LogUtil.d(TAG, "onVideoFinished");
            // Only reports completion; the listener hears about the end in onVideoClosed instead.
            mStatusCode = 3;

            // 上报
            ReportHelper.Builder reportBuilder2 = new ReportHelper.Builder()
                    .setEventType("08")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder2);
        }

        /**
         * 广告中点击回调关闭视频的时候
         */
        @Override
        public void onVideoClosed() {
            LogUtil.d(TAG, "onVideoClosed");
            // 上报
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);

            if (mVideoEventListener != null) {
                // Always passes true as the finished flag, whether or not onVideoFinished fired
                // first.
                mVideoEventListener.onVideoFinished(mOurBlockId, true);
            }
        }

        /**
         * 视频播放错误的时候
         */
        @Override
        public void onPlayedError(String error) {
            LogUtil.d(TAG, "onPlayedError error-->" + error);

            // A playback error also moves status to 4, which allows the next preload to reload.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }
    }

}
