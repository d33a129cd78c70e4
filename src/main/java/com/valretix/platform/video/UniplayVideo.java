/*
 * Adapts the Uniplay video SDK to BaseVideoPlatform. preload validates the SDK class, activity and
 * appKey, then posts a task to the UI thread. On the first call, that task builds the VideoAd and
 * wires its callbacks to status changes, reports and VideoEventListener calls; on later calls it
 * only asks the existing VideoAd to load again. show reports and plays only when the ad exists and
 * statusCode is 2, checked on the UI thread. A full play sets isReward, which the close callback
 * reads to choose the reward report and the finished flag, then clears.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;
import com.uniplay.adsdk.imp.OnVideoLPGListener;

/**
 * Uniplay
 *
 */
public class UniplayVideo extends BaseVideoPlatform {
    public static final String NAME = "Uniplay";
    public static final String VERSION = "5.7.4";
    public static final String CLASS_NAME = "com.uniplay.adsdk.VideoAd";
    private static final String TAG = "ValretixAds_UniplayVideo";
    private VideoAd mVideoAd;
    private VideoEventListener mVideoEventListener;
    private Activity mActivity;
    private Context mContext;
    /**
     * 0 before preload, 1 while loading, 2 when ready, 3 while playing, 4 after bad input or a
     * load failure.
     */
    private int statusCode = 0;
    private String mAppkey;
    /** The blockId of ValretixAds */
    private String mOurBlockId = "";
    /** Whether user get reward */
    private boolean isReward = false;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String adSourceId, final VideoEventListener listener) {
        Class<?> cls = null;
        // A missing SDK class makes Class.forName throw, and the catch returns before any field is
        // set.
        try {
            cls = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (cls == null) {
            return;
        }
        // The listener is stored before the input checks, so it is kept even when preload then
        // fails. A null activity or an empty appKey sets status 4 without any listener callback.
        mVideoEventListener = listener;


        if (activity == null) {
            statusCode = 4;
            return;
        }
        // The activity itself is kept because the UI-thread task below both runs on it and passes
        // it to VideoAd init.
        mActivity = activity;
        mContext = activity.getApplicationContext();
        if (TextUtils.isEmpty(appKey)) {
            statusCode = 4;
            return;
        }
        mAppkey = appKey;
        LogUtil.i(TAG, "Uniplay preload: " + appKey);
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // Status 1 is set before the UI task runs, so a poll right after preload already reports
        // loading.
        statusCode = 1;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Callbacks and the click listener are attached only when this instance first
                // creates its VideoAd. Later preloads reuse them and only call loadVideoAd, so a
                // new appKey is not passed to the SDK.
                if (mVideoAd == null) {
                    mVideoAd = VideoAd.getInstance().init(mActivity, mAppkey, new VideoAdListener() {
                        @Override
                        public void onVideoAdReady() {
                            // 广告加载完成
                            LogUtil.d(TAG, "onVideoAdReady");
                            // Event 04 is reported without a block id. The listener gets
                            // mOurBlockId, which keeps its initial value until a show has run.
                            statusCode = 2;
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                                    .setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoReady(mOurBlockId);
                            }
                        }

                        @Override
                        public void onVideoAdStart() {
                            // 视频广告开始播放时回调
                            LogUtil.d(TAG, "onVideoAdStart");
                            statusCode = 3;
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                            }
                        }

                        @Override
                        public void onVideoAdProgress(int per, int persent) {
                            // 返回当前进度及比例
                        }

                        @Override
                        public void onVideoAdFailed(String message) {
                            // 广告加载错误
                            LogUtil.d(TAG, "onVideoAdFailed: " + message);
                            statusCode = 4;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, message);
                            }
                        }

                        @Override
                        public void onVideoAdComplete() {
                            // 视频完整播放结束
                            LogUtil.d(TAG, "onVideoAdComplete");
                            // Event 07 marks a complete play here. Event 08 follows at close only
                            // when this callback ran before the close.
                            isReward = true;
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                        }

                        @Override
                        public void onVideoAdClose() {
                            // 关闭视频广告页面
                            LogUtil.d(TAG, "onVideoAdClose");
                            if (isReward) {
                                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("08")
                                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder);
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
                            }
                            // Clearing after the finish callback keeps the next ad from inheriting
                            // this completion; the status stays 3 until a later callback changes
                            // it.
                            isReward = false;
                        }
                    });
                    //设置点击广告监听事件
                    mVideoAd.setOnLPGClickListener(new OnVideoLPGListener() {

                        @Override
                        public void onVideoLPGClickListener() {
                            // 点击广告后调用
                            LogUtil.d(TAG, "onVideoLPGClickListener");
                            // Clicks send event 06 only; no VideoEventListener method is called.
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                        }
                    });

                    //加载视频广告
                    mVideoAd.loadVideoAd();
                } else {
                    mVideoAd.loadVideoAd();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String adSourceId, String blockId) {
        LogUtil.i(TAG, "Uniplay show: " + blockId);

        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The readiness check runs inside the UI task rather than before posting. When the
                // ad is missing or not ready, the call sends no report and plays nothing.
                if (mVideoAd != null && statusCode == 2) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                            .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    mVideoAd.playVideoAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        // Every poll is logged together with the value it returns.
        LogUtil.i(TAG, "Uniplay getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }
}
