/*
 * Bridges the Dorrarex SDK's splash events to SplashAdListener and the report helper. The
 * credentials saved by preload are consumed later by show, which also needs the activity preload
 * stored. mShowEnded is the only state shared between the SDK callbacks and the 5000 ms fallback
 * timer that show arms. A close or a show failure sets it, and the timer then stays silent. Every
 * listener call in show passes a null block id.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorrarex.SDK.AD_PlayError;
import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.SplashADEventListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.network.ReportHelper.Builder;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

import java.util.Map;

/**
 * DorraRex adapter. preload checks that both credentials are present. The SDK is started and
 * the splash is played only in show.
 */
public class DorraRexSplash extends BaseSplashPlatform {
    /** 展示后延迟5000ms回调跳过关闭 */
    private static final long DELAY_SHOW_DURATION = 5000;
    private static final String TAG = "ValretixAds_DorraRexSplash";
    public static final String NAME = "DorraRex";
    public static final String CLASS_NAME = "com.dorrarex.SDK.Dorrarex";
    public static final String VERSION = "2.5.2";
    /**
     * Set by the first preload even when its credentials are rejected, and never replaced
     * afterwards.
     */
    private Activity mActivity;
    /** 广告加载结果*/
    private int mStatusCode = 0;
    /** 应用ID */
    private String mAppkey;
    /** 应用密钥 */
    private String mAppSecret;
    private SplashAdListener mSplashAdListener;
    /** Set once the SDK closes the splash or fails to show it, so no SKIPPED follows. */
    private boolean mShowEnded;
    /** Brand 为 Dorrarex 申请的广告位ID **/
    private String mOurBlockId = "";

    /**
     * The argument is ignored. The value is 0 until a preload with both credentials succeeds and 2
     * afterwards, and a later failing preload does not reset it.
     */
    @Override
    public int getStatusCode(String blockId) {
        return mStatusCode;
    }

    /**
     * mWebUrl is not read. The key is checked before the secret, so with both empty only the
     * app-key error is reported. For example, appKey "k" with appSecret "" stores "k", reports
     * "Dorrarex AppSecret is empty" and returns before the block id or listener is stored.
     */
    @Override
    public void preload(Activity activity, String appKey, String appSecret, String mWebUrl,
            String blockId, SplashAdListener listener) {
        LogUtil.i(TAG, "DorrarexSplash preload:"+appKey);
        if (null == mActivity) {
            this.mActivity = activity;
        }

        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        } else {
            // The failure goes to the listener argument, since mSplashAdListener is assigned only
            // after both checks pass.
            if (listener != null) {
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR,
                        "Dorrarex appkey is empty");
            }
            return;
        }

        if (!TextUtils.isEmpty(appSecret)) {
            mAppSecret = appSecret;
        } else {
            if (listener != null) {
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR,
                        "Dorrarex AppSecret is empty");
            }
            return;
        }

        if (!TextUtils.isEmpty(blockId)) {
            mOurBlockId = blockId;
        }

        // Assigned only on success, so a listener from an earlier successful preload stays in
        // place after a failing one.
        mSplashAdListener = listener;

        mStatusCode = 2;
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsReady(mOurBlockId);
        }
    }

    @Override
    public void show(final ViewGroup viewGroup, String extra, String blockId) {
        // show does not consult mStatusCode. It only needs a stored activity, and otherwise
        // nothing happens.
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 上报展示
                    Builder builder = new Builder()
                            .setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    // Events "03" and "14" are reported before the SDK is started, whether or not
                    // the splash later shows.
                    ReportHelper.getInstance().reportSplash(builder);
                    builder = new Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    Dorrarex sdkInstance = Dorrarex.sharedInstance();
                    // The shared SDK instance is started again on every show with the stored
                    // credentials.
                    sdkInstance.startWithAppID(mActivity, mAppkey, mAppSecret);
                    // Cleared before playing so that a flag left set by an earlier show cannot
                    // silence this show's fallback. For example, a close at 3000 ms sets it, and
                    // the check at 5000 ms then sends nothing.
                    mShowEnded = false;
                    sdkInstance.playSplashAD(mActivity, viewGroup, new SplashADEventListener() {
                        // Reports "05" with our block id and tells the listener the ad is present.
                        @Override
                        public void dorrarexSplashADDidShow(Map map) {
                            LogUtil.d(TAG, "onShowSplashPresentView");
                            Builder builder = new Builder()
                                    .setEventType("05")
                                    .setDspId(NAME)
                                    .setBlockId(mOurBlockId)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsPresent(null);
                            }
                        }

                        // The flag is set before any reporting, so the pending fallback check sees
                        // the show as ended.
                        @Override
                        public void dorrarexSplashADClosed(Map map) {
                            LogUtil.d(TAG, "onSplashADClosed");
                            mShowEnded = true;
                            Builder builder = new Builder()
                                    .setEventType("07")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(null,
                                        ValretixAds.FinishState.COMPLETED);
                            }
                        }

                        @Override
                        public void dorrarexSplashADSkip(Map map) {
                            // A skip is only logged here. The SDK closes the splash right after,
                            // and dorrarexSplashADClosed sends the dismissal.
                            LogUtil.d(TAG, "dorrarexSplashADSkip");
                        }

                        // A click is reported without our block id and forwarded as onAdsClick.
                        @Override
                        public void dorrarexSplashADAction(Map map) {
                            LogUtil.d(TAG, "onSplashADClicked");
                            Builder builder = new Builder()
                                    .setEventType("06")
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsClick(null);
                            }
                        }

                        // A null error still yields a failure callback, with an empty message.
                        @Override
                        public void dorrarexSplashADShowFail(AD_PlayError dorrarexError) {
                            LogUtil.d(TAG, "onShowSplashError: 16908299");
                            mShowEnded = true;
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsFailure(null,
                                        ValretixAdsError.INTERNAL_ERROR,
                                        dorrarexError == null ? "" : dorrarexError.getDesc());
                            }
                        }
                    });
                    // This Handler is created inside the UI-thread runnable, so it posts to the
                    // main looper. It sends SKIPPED 5000 ms after show starts, unless the SDK
                    // has closed the splash or failed to show it by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mShowEnded && mSplashAdListener != null) {
                                mSplashAdListener.onAdsDismissed(null,
                                        ValretixAds.FinishState.SKIPPED);
                            }
                        }
                    }, DELAY_SHOW_DURATION);
                }
            });
        }
    }

    /**
     * Lifecycle hooks do nothing. They neither stop the SDK nor cancel a pending fallback timer.
     */
    @Override
    public void onDestory() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
