/*
 * Adapts the VideoSdk reward-video SDK to the BaseVideoPlatform contract. preload checks that the
 * SDK class can be loaded and validates its arguments. It then stores the context, listener and
 * appkey, reports "03", sets status 1 and posts a one-time VideoSdk.init to the UI thread.
 * getStatusCode raises the status to 2 once init has run and VideoSdk.isCanPlay() is true, and
 * show plays only at status 2. LmJoyListener receives the playback callbacks, keeps the reward
 * flag between finish and close, and forwards clicks and closes to VideoEventListener, with events
 * reported through reportEvent.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lm.listener.OnPlayListenner;
import com.lm.videosdkshell.VideoSdk;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 乐盟接口
 */
public class LmjoyVideo extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_LmJoyVideo";
    public static final String CLASS_NAME = "com.lm.videosdkshell.VideoSdk";
    public static final String NAME = "Lmjoy";
    public static final String VERSION = "4.0.8";

    /**
     * Values set in this class: 0 before preload, 1 after preload, 2 once getStatusCode sees the
     * SDK can play, 3 after the detail page closes, and 4 after a play failure.
     */
    private int mStatusCode = 0;
    private VideoEventListener mVideoEventListener;
    /**
     * Written only inside the UI-thread runnable in preload, so this instance calls VideoSdk.init
     * at most once.
     */
    private boolean isInit;
    //乐盟普通渠道
    private static final String CHANEL_ID = "default";
    /**
     * Sent with every report and every listener callback; it stays empty until a show call passes
     * validation.
     */
    private String mOurBlockId = "";
    private String mAppkey = "";
    private LmJoyListener mLmJoyListener;
    private Context mContext;
    /**
     * Set by onPlayFinish and read then cleared by onVideoDetailClose, so each close reports
     * whether that play finished.
     */
    private boolean isReward = false;
    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "LmjoyVideo getStatusCode: " + mStatusCode);
        // No SDK callback sets 2, so the field reaches 2 only through this check; once it is 2, it
        // stays 2 until a listener callback changes it, even if isCanPlay later returns false.
        if (isInit && VideoSdk.isCanPlay()) {
            LogUtil.d(TAG, "LmjoyVideo STATUS_CODE_READY");
            mStatusCode = 2;
        }
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret,
            VideoEventListener videoEventListener) {
        try {
            // Class.forName throws when the SDK is not on the classpath; the catch then returns
            // before any field is touched.
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (activity == null) {
            LogUtil.w(TAG, "Preload Lmjoy Video failed, activity is null.");
            return;
        }
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.w(TAG, "Preload Lmjoy Video failed, appkey is empty.");
            return;
        }
        if (TextUtils.isEmpty(blockId)) {
            LogUtil.w(TAG, "Preload Lmjoy Video failed, blockId is empty.");
            return;
        }
        // The application context is kept rather than the activity, and it is what VideoSdk.init
        // receives.
        mContext = activity.getApplicationContext();
        mVideoEventListener = videoEventListener;
        mAppkey = appkey;
        LogUtil.i(TAG, "LmJoyVideo preload: " + appkey);
        reportEvent("03");
        // Set before the init runnable runs, so the status is already 1 while init is still
        // queued.
        mStatusCode = 1;
        // Because init is posted, isInit can still be false right after preload returns, and
        // getStatusCode keeps returning 1 until the runnable has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInit) {
                    VideoSdk.init(mContext, mAppkey,CHANEL_ID);
                    isInit = true;
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "LmjoyVideo show: " + activity);
        if (activity == null) {
            LogUtil.w(TAG, "Show Lmjoy Video failed, activity is null.");
            return;
        }
        if (TextUtils.isEmpty(blockId)) {
            LogUtil.w(TAG, "Show Lmjoy Video failed, blockId is empty.");
            return;
        }
        if (TextUtils.isEmpty(ourBlockId)) {
            LogUtil.w(TAG, "Show Lmjoy Video failed, ourBlockId is empty.");
            return;
        }
        mOurBlockId = ourBlockId;
        // Reads the field, not getStatusCode(), so playback happens only after a getStatusCode
        // call has already promoted the status to 2.
        if (mStatusCode == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportEvent("14");
                    // Checked again inside the runnable because readiness can change between the
                    // status check and the moment the UI thread runs this.
                    if (VideoSdk.isCanPlay()) {
                        boolean isVertialScreen = false;
                        if (2 == ContextUtil.getOrientation(mContext)) {
                            isVertialScreen = true;
                        }
                        // Created on first play and reused for every later play of this instance.
                        if (mLmJoyListener == null) {
                            mLmJoyListener = new LmJoyListener();
                        }
                        reportEvent("05");
                        VideoSdk.playStimulateVideo(isVertialScreen, mLmJoyListener);
                    } else {
                        LogUtil.w(TAG, "mStatusCode==STATUS_CODE_READY, but VideoSdk#isCanPlay return false.");
                    }
                }
            });
        } else {
            LogUtil.w(TAG, "Show Lmjoy Video failed, mStatusCode != "
                    + "STATUS_CODE_READY, ==> " + mStatusCode);
        }
    }

    /**
     * Every report carries the current mOurBlockId, so the "03" sent from preload goes out with
     * the block id from the last show, or empty before the first show.
     */
    private void reportEvent(String type) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(type)
                .setBlockId(mOurBlockId)
                .setDspId("Lmjoy")
                .setDspVersion("4.0.8");
        ReportHelper.getInstance().reportVideo(builder);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    private class LmJoyListener implements OnPlayListenner {

        @Override
        public void onPlayFinish() {
            LogUtil.d(TAG, "onPlayFinish");
            // Only records the reward; the listener learns it when the detail page closes.
            isReward = true;
        }
        @Override
        public void onPlayFail(String msg) {
            LogUtil.d(TAG, "onPlayFail-->" + msg);
            // Only the status changes here; no VideoEventListener callback is made.
            mStatusCode = 4;
        }
        @Override
        public void onDownloadAction() {
            LogUtil.d(TAG, "onDownloadAction");
            reportEvent("06");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }

        @Override
        public void onVideoDetailClose() {
            LogUtil.d(TAG, "onVideoDetailClose");
            // Reports "08" then "07", passes the stored reward flag, and then clears it for the
            // next play.
            mStatusCode = 3;
            reportEvent("08");
            reportEvent("07");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId,isReward);
            }
            isReward = false;
        }
    }
}
