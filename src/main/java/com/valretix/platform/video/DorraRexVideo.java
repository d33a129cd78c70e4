/*
 * Adapts the process-wide Dorrarex shared instance to BaseVideoPlatform. The first preload starts
 * the SDK with the app id and secret and attaches one DorraRexListener. Later preloads only read
 * isAdPlayable to set mStatusCode. The listener's callbacks update mStatusCode, send report events
 * and forward to the VideoEventListener. show reports and asks the SDK to play on the activity
 * stored by preload. onDestroy detaches the listener and the debug callback from the shared
 * instance. The block id recorded by show tags every later report and listener call.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.DorrarexVideoADListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUIDestroy;

import java.util.Map;

/**
 * Adapter over the process-wide Dorrarex shared instance. It implements IUIDestroy so its
 * listener can be detached when the UI goes away.
 */
public class DorraRexVideo extends BaseVideoPlatform implements IUIDestroy {
    public static final String CLASS_NAME = "com.dorrarex.SDK.Dorrarex";
    public static final String NAME = "DorraRex";
    public static final String VERSION = "2.5.2";
    private static final String TAG = "ValretixAds_DorraRexVideo";
    private Dorrarex mDorrarex;

    private Context mContext;
    private Activity mActivity;

    // 状态码: 0 初始, 1 加载中, 2 就绪, 3 不可用, 4 失败
    private int mStatusCode = 0;
    private DorraRexListener mDorraRexListener;
    private VideoEventListener mVideoEventListener;
    private String mOurBlockId = "";
    private long startTime;

    public void onPause() {
    }

    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Fetches the shared instance directly rather than using mDorrarex, so detaching works
        // even when preload never ran and mDorrarex is still null.
        Dorrarex dorrarex = Dorrarex.sharedInstance();
        if (mDorraRexListener != null) {
            dorrarex.removeEventListeners(mDorraRexListener);
        }
        // Clears the debug callback on the shared instance as part of detaching this adapter.
        dorrarex.setDebugCallBack(null);
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "DorraRexSDK getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appId, String extra, String appSecret, VideoEventListener videoEventListener) {

        // 检查3方是否存在
        try {
            // Class.forName throws when the Dorrarex SDK is not linked in, and preload stops
            // here.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "DorraRexSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Listener and activity are replaced on every preload, even when the SDK is already
        // started, so callbacks and show use the latest ones.
        mVideoEventListener = videoEventListener;
        mActivity = activity;


        // 初始化变量
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        // Logs the app id but masks the secret.
        LogUtil.i(TAG, "DorraRexSDK preload: activity--> appkey-->" + appId + "appsecret***");
        // 上报
        ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder);

        // 初始化
        if (mDorrarex == null) {
            mDorrarex = Dorrarex.sharedInstance();
            mDorraRexListener = new DorraRexListener();
            // The app id comes from the second argument and the secret from the fourth; the third
            // is not used.
            mDorrarex.startWithAppID(mActivity, appId, appSecret);
            mDorrarex.addEventListeners(mDorraRexListener);
        } else if (mDorrarex.isAdPlayable()) {
            // 可用
            mStatusCode = 2;
        } else {
            // 不可用
            mStatusCode = 1;
        }
    }


    @Override
    public void show(Activity activity, String params, String blockId) {
        LogUtil.i(TAG, "DorraRexSDK show: " + blockId);
        // startTime only feeds the elapsed-time log in dorraRexVideoADDidShow.
        startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }
        // 上报
        ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(reportBuilder);

        // Plays on mActivity from preload, not the activity argument. Without a prior preload
        // there is no SDK handle, so the caller gets onPlayFailed instead.
        if (mDorrarex != null) {
            mDorrarex.playAD(mActivity);
        } else {
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    private class DorraRexListener implements DorrarexVideoADListener {

        @Override
        public void dorraRexAdPlayability(boolean hasDorraRexAD) {
            LogUtil.d(TAG, "dorraRexHasPreloadAD-->" + hasDorraRexAD);
            // true marks the ad ready (2), notifies the listener and reports. false sets 3 without
            // telling the listener.
            if (hasDorraRexAD) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }

                // 统计 广告加载成功(广告准备就绪)
                ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(reportBuilder);
            } else {
                mStatusCode = 3;
            }
        }

        @Override
        public void dorraRexVideoADWillShow(Map paramsMap) {
            LogUtil.d(TAG, "dorraRexVideoADWillShow-->");
        }

        @Override
        public void dorraRexVideoADDidShow(Map paramsMap) {
            LogUtil.d(TAG, "dorraRexVideoADDidShow-->");
            // Elapsed milliseconds since show set startTime.
            LogUtil.d(TAG, "time------>" + (System.currentTimeMillis() - startTime));
            // Status 3 while playing keeps getStatusCode from reporting this ad as ready.
            mStatusCode = 3;

            // 统计 视频播放开始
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

        @Override
        public void dorraRexVideoADClose(Map paramsMap) {
            LogUtil.d(TAG, "dorraRexVideoADClose-->");
            // After a close, the status is refreshed from the SDK, so a second cached ad can leave
            // the adapter ready (2) without another preload.
            if (mDorrarex.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }
            // The SDK's "playFinished" flag decides whether a completion report is sent and is
            // passed on to onVideoFinished.
            boolean playFinished = (Boolean) paramsMap.get("playFinished");

            if (playFinished) {
                // 统计 视频播放完成
                ReportHelper.Builder reportBuilderEnd = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                // The completion report goes out before the close report, so both are sent for a
                // fully watched ad.
                ReportHelper.getInstance().reportVideo(reportBuilderEnd);
            }

            // 上报
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(reportBuilder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, playFinished);
            }
        }

        @Override
        public void dorraRexVideoADShowFail(Map paramsMap) {
            LogUtil.d(TAG, "dorraRexVideoADShowFail-->" + paramsMap.get("error"));
            if (mVideoEventListener != null) {
                mStatusCode = 4;
                // String concatenation turns a missing "error" entry into the text "null" rather
                // than a null message.
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "" + paramsMap.get("error"));
            }
        }

        @Override
        public void dorraRexVideoADAction(Map paramsMap) {
            LogUtil.d(TAG, "dorraRexVideoADAction-->");
            // 上报
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            // A click is reported first and then forwarded to the listener as onVideoClick.
            ReportHelper.getInstance().reportVideo(reportBuilder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

    }

}
