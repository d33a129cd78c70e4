/*
 * Adapts the Vungle SDK to the platform's video interface. preload probes for the Vungle,
 * javax.inject and dagger classes, stores the activity, listener and keys, and sends a report; the
 * first call gets the VunglePub singleton and starts its init on the UI thread, and later calls
 * only refresh mStatusCode. show plays the ad if Vungle says it is playable and otherwise tells
 * the listener that play failed. The inner listener turns Vungle callbacks into mStatusCode
 * changes, ReportHelper events and VideoEventListener calls, each tagged with mOurBlockId from the
 * latest show.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUIDestroy;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

/**
 * Vungle Video
 */

public class VungleVideo extends BaseVideoPlatform implements IUIDestroy {

    private static final String TAG = "ValretixAds_VungleVideo";

    /**
     * NAME and VERSION go into every report as the DSP id and version; CLASS_NAME is the first
     * class probed in preload.
     */
    public static final String NAME = "Vungle";
    public static final String VERSION = "5.1.0";
    public static final String CLASS_NAME = "com.vungle.publisher.VunglePub";
    /**
     * If any of the three probed classes cannot be loaded, Class.forName throws and preload
     * returns before storing anything.
     */
    private static final String LIB_JAVAX_INJECT = "javax.inject.Inject";
    private static final String LIB_DAGGER = "dagger.Binds";

    private Activity mActivity;
    private Context mContext;
    /**
     * Starts at 0 and is changed only by preload, show and the listener callbacks; getStatusCode
     * returns it without asking the SDK.
     */
    private int mStatusCode = 0;
    /**
     * Null until the first preload; init failure sets it back to null, so the next preload runs
     * init again.
     */
    private VunglePub mVunglePub;
    /**
     * Created on the UI thread during the first preload and registered only after init succeeds;
     * onDestroy removes it.
     */
    private VungleEventListener mVungleEventListener;
    private VideoEventListener mVideoEventListener;
    /**
     * mAppkey and mBlockId keep their last non-empty values, so a later preload with empty
     * arguments reuses the earlier ones.
     */
    private String mAppkey = "";
    private String mBlockId = "";
    /**
     * The platform's own block id, set by show; until then, reports and callbacks carry the empty
     * string.
     */
    private String mOurBlockId = "";

    /**
     * onResume and onPause forward to the SDK and do nothing before the first preload.
     */
    public void onResume() {
        if (mVunglePub != null) {
            mVunglePub.onResume();
        }
    }

    public void onPause() {
        if (mVunglePub != null) {
            mVunglePub.onPause();
        }
    }

    /**
     * Only detaches the listener; mVunglePub stays set, so a later preload takes the
     * already-initialized path.
     */
    @Override
    public void onDestroy() {
        if (mVunglePub != null && mVungleEventListener != null) {
            mVunglePub.removeEventListeners(mVungleEventListener);
        }
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "Vungle getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String extra, VideoEventListener listener) {

        try {
            Class<?> vungle = Class.forName(CLASS_NAME);
            Class<?> javax_inject = Class.forName(LIB_JAVAX_INJECT);
            Class<?> dagger = Class.forName(LIB_DAGGER);
            if (vungle == null) {
                LogUtil.e(TAG, "Vungle is not exist!");
            }
            if (javax_inject == null) {
                LogUtil.e(TAG, "Vungle javax.inject is not exist!");
            }
            if (dagger == null) {
                LogUtil.e(TAG, "Vungle dagger is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mActivity = activity;
        mVideoEventListener = listener;
        // The application context is taken from the first activity only; later activities do not
        // replace it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        LogUtil.i(TAG, "Vungle preload: " + activity + " " + appkey + " " + blockId);
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03").setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // First call, or the first call after an init failure. preload returns before init
        // finishes, so mStatusCode is not changed on this path.
        if (mVunglePub == null) {
            mVunglePub = VunglePub.getInstance();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVungleEventListener = new VungleEventListener();
                    // init reads the fields rather than the arguments, so it gets the last
                    // non-empty app key and block id.
                    mVunglePub.init(mActivity, mAppkey, new String[]{mBlockId}, new VungleInitListener() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d(TAG, "onSuccess");
                            // Replaces any listeners already registered, so only this adapter's
                            // listener gets Vungle events from here on.
                            mVunglePub.clearAndSetEventListeners(mVungleEventListener);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // initialization failed
                            LogUtil.d(TAG, "onFailure");
                            // Clearing the instance makes the next preload start init again.
                            if (mVunglePub != null) {
                                mVunglePub = null;
                            }
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "onFailure");
                            }
                        }
                    });
                }
            });
        } else {
            // already initialized
            if (!mVunglePub.isAdPlayable(blockId)) {
                // Checks the raw blockId argument, not mBlockId: not playable gives 1, playable
                // gives 2.
                mStatusCode = 1;
            } else {
                mStatusCode = 2;
            }
        }
    }

    @Override
    public void show(Activity activity, final String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "Vungle show: " + activity + " " + ourBlockId);
        mActivity = activity;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // After this line mOurBlockId equals the argument in every case, empty or null included.
        mOurBlockId = ourBlockId;
        // The check and the play both run on the UI thread. mVunglePub may be null here if init
        // failed, which sends control to the failure branch.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVunglePub != null && mVunglePub.isAdPlayable(blockId)) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    // Passes no play config. The outcome arrives through onAdStart, onAdEnd or
                    // onUnableToPlayAd.
                    mVunglePub.playAd(blockId, null);
                } else {
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(mOurBlockId);
                        // Status 4 is set only when a listener exists.
                        mStatusCode = 4;
                    }
                }
            }
        });

    }

    @Override
    public String[] requiredPermission() {
        return new String[]{
                "android.permission.INTERNET",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NETWORK_STATE"};
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    /**
     * Each callback reads and writes the outer instance's fields and reports with mOurBlockId, not
     * with the placement id Vungle passes in.
     */
    private class VungleEventListener implements VungleAdEventListener {

        @Override
        public void onAdEnd(@NonNull String s, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            LogUtil.d(TAG, "Vungle onAdEnd wasSuccessFulView-->" + wasSuccessfulView + "  wasCallToActionClicked-->" + wasCallToActionClicked);
            LogUtil.d(TAG, "Vungle onAdEnd wasCallToActionClicked-->" + wasCallToActionClicked);
            if (mVunglePub.isAdPlayable(s)) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }
            if (wasCallToActionClicked) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("06")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(mOurBlockId);
                }
            }
            if (wasSuccessfulView) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, wasSuccessfulView);
            }
        }

        @Override
        public void onAdStart(@NonNull String s) {
            LogUtil.d(TAG, "Vungle start show");
            // Status 1 is set while the ad is showing, so the status no longer reads as ready
            // until onAdEnd or onAdAvailabilityUpdate changes it.
            mStatusCode = 1;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onUnableToPlayAd(@NonNull String s, String s1) {
            LogUtil.d(TAG, "Vungle onUnableToPlayAd: " + s1);
            if (mVideoEventListener != null) {
                // As in show, status 4 is set only when a listener exists.
                mStatusCode = 4;
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s1);
            }
        }

        @Override
        public void onAdAvailabilityUpdate(@NonNull String s, boolean isAdAvailable) {
            LogUtil.d(TAG, "Vungle onAdAvailabilityUpdate: " + isAdAvailable + "   " + mStatusCode);
            // Available gives status 2, a ready callback and a report; unavailable gives status 3
            // with no callback.
            if (isAdAvailable) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04").setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            } else {
                mStatusCode = 3;
            }
        }
    }
}
