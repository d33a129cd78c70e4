/*
 * Adapts MVRewardVideoHandler to the BaseVideoPlatform contract. preload checks that the SDK class
 * can be loaded and stores the listener, context and non-empty ids. On the UI thread it then
 * initializes the SDK once per process, creates the handler and its listener on the first call,
 * and starts a load. On later calls it reloads only after a failed load or when the handler has no
 * ad ready. The listener callbacks set mStatusCode, send report events and forward to
 * VideoEventListener: 1 when a load starts, 2 on load success, 3 on show, 4 on load or show
 * failure. show plays only at status 2.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

public class MobvistaVideo extends BaseVideoPlatform {
    public  static final String NAME = "Mobvista";
    public  static final String CLASS_NAME = "com.mobvista.msdk.out.MVRewardVideoHandler";
    public static final String VERSION = "8.7.4";

    private static final String TAG = "ValretixAds_MobvistaVideo";
    /**
     * Changed only by the load starts in preload's runnable and by the RewardVideoListener
     * callbacks.
     */
    private int mStatusCode = 0;
    private VideoEventListener mVideoEventListener;
    /**
     * Replaced by every preload; the handler keeps the activity it was built with on the first
     * preload.
     */
    private Activity mActivity;
    private MVRewardVideoHandler mMvRewardVideoHandler;

    /**
     * 预加载时传递过来的blockId
     */
    private String mBlockId = "";
    /**
     * 调用show方法时传递过来的ourBlockId
     */
    private String mOurBlockId = "";
    private  Context mContext;
    private String mAppkey;
    private String mAppSecret;
    /**
     * Set by onVideoLoadFail and cleared once the forced reload starts, so one failure leads to
     * exactly one unconditional reload.
     */
    private boolean isAllowLoad = false;

    @Override
    public void preload(Activity activity, String appId, String blockId,
            String appKey, VideoEventListener listener) {
        LogUtil.i(TAG, "Mobvista preload: " + appId + " " + blockId);
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mVideoEventListener = listener;
        mActivity = activity;
        // Only the first preload's activity supplies the context; later calls keep it.
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
        // Empty arguments keep the earlier values, so a later preload with empty ids reuses the
        // previous ones; before any non-empty value, mAppkey and mAppSecret are null.
        if(!TextUtils.isEmpty(appId)) {
            mAppkey = appId;
        }
        if(!TextUtils.isEmpty(appKey)) {
            mAppSecret = appKey;
        }
        if(!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ValretixAdsConfig.mobvistaStatus is shared across instances, so the SDK is
                // initialized at most once per process. The flag is set before init runs.
                if(!ValretixAdsConfig.mobvistaStatus){
                    ValretixAdsConfig.mobvistaStatus = true;
                    MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                    // getMVConfigurationMap receives mAppSecret (preload's appKey) first and
                    // mAppkey (preload's appId) second.
                    sdk.init(sdk.getMVConfigurationMap(mAppSecret,mAppkey),mContext);
                }
                if(mMvRewardVideoHandler != null){
                    // After a failed load the reload happens whether or not the handler reports
                    // ready.
                    if(isAllowLoad){
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("03")
                                .setDspId("Mobvista")
                                .setDspVersion("8.7.4");
                        ReportHelper.getInstance().reportVideo(builder);
                        mStatusCode = 1;
                        mMvRewardVideoHandler.load();
                        isAllowLoad = false;
                    } else {
                        // Otherwise the handler reloads only when it has no ad ready. For example,
                        // after onVideoLoadSuccess has set 2, another preload sends no "03" and
                        // leaves the status at 2.
                        if (!mMvRewardVideoHandler.isReady()){
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("03")
                                    .setDspId("Mobvista")
                                    .setDspVersion("8.7.4");
                            ReportHelper.getInstance().reportVideo(builder);
                            mStatusCode = 1;
                            mMvRewardVideoHandler.load();
                        }
                    }
                } else {
                    // The handler is bound to mBlockId at creation; later preloads may change
                    // mBlockId but do not rebuild the handler.
                    mMvRewardVideoHandler =  new MVRewardVideoHandler(mActivity,mBlockId);
                    mMvRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                        @Override
                        public void onVideoLoadSuccess(String s) {
                            LogUtil.d(TAG, "onVideoLoadSuccess");
                            // 2 is the only value at which show plays the ad.
                            mStatusCode = 2;
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("04")
                                    .setDspId("Mobvista")
                                    .setDspVersion("8.7.4");
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                // mOurBlockId is set only in show, so a load that finishes before
                                // any show reports an empty block id to the listener.
                                mVideoEventListener.onVideoReady(mOurBlockId);
                            }
                        }
                        @Override
                        public void onVideoLoadFail(String s) {
                            LogUtil.d(TAG,"onVideoLoadFail:"+s);
                            // Lets the next preload force a reload regardless of isReady().
                            isAllowLoad = true;
                            mStatusCode = 4;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
                            }
                        }
                        @Override
                        public void onAdShow() {
                            LogUtil.d(TAG, "onAdShow");
                            // The status stays 3 through onAdClose, which does not change it; the
                            // next preload then reloads only if the handler is not ready.
                            mStatusCode = 3;
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setBlockId(mOurBlockId)
                                    .setDspId("Mobvista")
                                    .setDspVersion("8.7.4");
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                            }
                        }
                        @Override
                        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                            LogUtil.d(TAG, "onAdClose: " + isCompleteView);
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setBlockId(mOurBlockId)
                                    .setDspId("Mobvista")
                                    .setDspVersion("8.7.4");
                            ReportHelper.getInstance().reportVideo(builder);

                            // isCompleteView gates the "08" report and is forwarded as the finish flag below.
                            if (isCompleteView) {
                                ReportHelper.Builder builder1 = new ReportHelper.Builder()
                                        .setEventType("08")
                                        .setBlockId(mOurBlockId)
                                        .setDspId("Mobvista")
                                        .setDspVersion("8.7.4");
                                ReportHelper.getInstance().reportVideo(builder1);
                            }

                            if (mVideoEventListener != null){
                                mVideoEventListener.onVideoFinished(mOurBlockId,isCompleteView);
                            }
                        }

                        @Override
                        public void onShowFail(String s) {
                            LogUtil.d(TAG,"onShowFail: "+ s);
                            // isAllowLoad is not set here, so the next preload reloads only if
                            // isReady() returns false.
                            mStatusCode = 4;
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onPlayFailed(mOurBlockId);
                            }
                        }

                        @Override
                        public void onVideoAdClicked(String s) {
                            LogUtil.d(TAG, "onVideoAdClicked: " + s);
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setBlockId(mOurBlockId)
                                    .setDspId("Mobvista")
                                    .setDspVersion("8.7.4");
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoClick(mOurBlockId);
                            }

                        }
                    });
                    // First-load path: the report and status 1 come before load(), so the load
                    // callbacks overwrite the status afterwards.
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("03")
                            .setDspId("Mobvista")
                            .setDspVersion("8.7.4");
                    ReportHelper.getInstance().reportVideo(builder);
                    mStatusCode = 1;
                    mMvRewardVideoHandler.load();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "Mobvista show: " + ourBlockId);
        // An empty ourBlockId keeps the block id from the previous show.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // When the status is not 2 or no handler exists, nothing is reported and no listener
        // callback is made.
        if (mMvRewardVideoHandler != null && mStatusCode == 2){
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId("Mobvista")
                    .setDspVersion("8.7.4");
            ReportHelper.getInstance().reportVideo(builder);
            mMvRewardVideoHandler.show("ValreTix","ValreTix");
        }
    }

    /**
     * Returns the field as the callbacks left it, without asking the handler whether it is ready.
     */
    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Mobvista getStatusCode: " + mStatusCode);
        return mStatusCode;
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
