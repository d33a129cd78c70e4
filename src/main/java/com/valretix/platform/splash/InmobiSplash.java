/*
 * Adapts InMobi native ads into a full-screen splash: preload checks its arguments, initialises
 * the SDK and starts a native load on the UI thread, and reports the block ready as soon as the
 * load is issued. When the SDK reports success, the listener takes an image URL from the custom ad
 * content and downloads it to a file named by the URL's MD5. showImage then decodes that file into
 * the ImageView that show placed over the container. show also arms a five-second dismissal timer,
 * and mDismissed is shared with the timer in showImage so at most one of them calls onAdsDismissed
 * per show. Clicks on the image go to the SDK, whose click callbacks report back through a
 * one-shot flag, and onDestory cancels all posted work.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.Utils;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.inmobi.InMobiWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * @desc Splash 第三方适配器
 */
public class InmobiSplash extends BaseSplashPlatform {

    private static final String TAG = "ValretixAds_InmobiSplash";

    private Activity mActivity;

    public static final String NAME = "Inmobi";
    public static final String VERSION = "7.1.1";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";

    /**
     * Read by getStatusCode: 0 until the UI-thread load starts, 1 while load() runs, 2 once load()
     * returns, and 4 after onAdLoadFailed.
     */
    private int mStatusCode = 0;
    private String mAppkey = "";
    private String mOurBlockId = "";
    /**
     * Numeric InMobi placement id parsed from the string given to preload; for example "12345"
     * becomes 12345L.
     */
    private long realBlockId;
    private SplashAdListener mSplashAdListener;
    private ImageView mImageView;
    private ViewGroup mAdContainer;
    private InMobiNative mInMobiNative;
    /**
     * Main-looper handler created in preload and still null if preload stopped at a check, in
     * which case show arms no dismissal timer.
     */
    private Handler mHandler;
    private InmobiSplashAdListener mInmobiSplashAdListener;
    /**
     * Reset by each show and set by whichever five-second timer runs first, so the other timer
     * returns without calling onAdsDismissed.
     */
    private boolean mDismissed;
    // A tap's click is reported once, though the SDK may call both onAdClicked and onUserWillLeaveApplication.
    private boolean mClickReported;

    public InmobiSplash() {

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, String appKey, String appSecret, String realBlockId, String ourBlockId, SplashAdListener listener) {
        Class mClass;
        try {
            // Reflective lookup of the SDK class: when the InMobi library is absent, Class.forName
            // throws and the block fails with THIRD_PARTY_ERROR before any SDK type is touched.
            mClass = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            LogUtil.e(TAG, "Could not find class <" + CLASS_NAME + ">, please make sure the Inmobi SDK is exist.");
            e.printStackTrace();
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Could not find <" + CLASS_NAME + ">.");
            }
            return;
        }
        if (mClass == null) {
            return;
        }

        if (activity == null) {
            LogUtil.e(TAG, "The param activity is null.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param activity can not be null.");
            }
            return;
        }
        mActivity = activity;

        if (TextUtils.isEmpty(appKey)) {
            LogUtil.e(TAG, "The param appKey is empty.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param appKey can not be empty.");
            }
            return;
        }
        mAppkey = appKey;

        if (TextUtils.isEmpty(realBlockId)) {
            LogUtil.e(TAG, "The param blockId is empty.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param blockId can not be empty.");
            }
            return;
        }
        try {
            // A non-numeric id such as "abc" throws NumberFormatException and is reported as
            // INTERNAL_ERROR, not INVALID_ARGUMENT.
            this.realBlockId = Long.valueOf(realBlockId);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "The param blockId is not be formatted.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "The param blockId is error.");
            }
            e.printStackTrace();
            return;
        }

        // Checked after the block id is parsed, so a failure here leaves mActivity, mAppkey and
        // realBlockId already overwritten.
        if (TextUtils.isEmpty(ourBlockId)) {
            LogUtil.e(TAG, "The param ourBlockId is empty.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param ourBlockId is error.");
            }
            return;
        }
        mOurBlockId = ourBlockId;

        LogUtil.i(TAG, "InmobiSplash preload:" + appKey + "    " + realBlockId);

        // Binding to the main looper keeps the dismissal timers and showImage on the UI thread,
        // whatever thread the download callback uses.
        mHandler = new Handler(Looper.getMainLooper());
        mSplashAdListener = listener;
        // The SDK callback object is created once and reused by later preloads.
        if (mInmobiSplashAdListener == null) {
            mInmobiSplashAdListener = new InmobiSplashAdListener();
        }

        // SDK initialisation and InMobiNative construction run on the UI thread, so onAdsReady
        // arrives asynchronously, after load() is issued but before any load result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                InMobiWrapper.get().initInMobiSDK(mActivity, mAppkey);
                mInMobiNative = new InMobiNative(mActivity, InmobiSplash.this.realBlockId, mInmobiSplashAdListener);
                //上报 03 请求就去上报
                reportEvent("03");
                mStatusCode = 1;
                mInMobiNative.load();
                // Status 2 means the request was issued, not that it succeeded; onAdLoadFailed may
                // later change it to 4.
                mStatusCode = 2;

                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsReady(mOurBlockId);
                }

            }
        });


    }

    /**
     * Ssp 上报事件
     *
     * @param eventType 事件类型
     */
    private void reportEvent(String eventType) {
        // Every event from this adapter carries the Inmobi name and the version constant, so only
        // the event type differs between calls.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportSplash(builder);
    }

    @Override
    public void show(ViewGroup container, String adId, String ourBlockId) {
        LogUtil.i(TAG, "Inmobi_Splash show: " + mAppkey + " " + ourBlockId);

        // On a first show with a null container mImageView stays null, so showImage later returns
        // without displaying anything.
        initImageView(container);

        if (mHandler != null) {
            mDismissed = false;
            // The timer counts from show, not from when the image appears, so time spent
            // downloading comes out of the five seconds; event "07" is sent only from this timer.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDismissed) {
                        return;
                    }
                    mDismissed = true;
                    //上报 07
                    reportEvent("07");
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                    }
                }
            }, 5000);

        }

    }


    /**
     * 初始化ImageView
     *
     * @param container 广告容器
     */
    private void initImageView(ViewGroup container) {
        if (container == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "InmobiSplash container is null");
            }
            return;
        }

        mAdContainer = container;

        // Uses the Activity saved in preload, so show must follow a preload that got past the
        // activity check.
        mImageView = new ImageView(mActivity);
        // FIT_XY stretches the bitmap to the container's exact size without keeping its aspect
        // ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setBackgroundColor(Color.TRANSPARENT);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mInMobiNative != null) {
                    //响应点击
                    mClickReported = false;
                    mInMobiNative.reportAdClickAndOpenLandingPage();
                }
            }
        });

        // ImageView 铺满container
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(layoutParams);
        mAdContainer.addView(mImageView, layoutParams);
    }

    /**
     * 下载图片
     *
     * @param imgUrl 图片地址
     */
    private void downloadImg(final String imgUrl) {
        // An empty url from onAdLoadSucceeded, including one missing from the JSON, ends the
        // splash here with a failure.
        if (TextUtils.isEmpty(imgUrl) && mSplashAdListener != null) {
            mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
            return;
        }
        // Hashing the URL gives a stable file name, so the same creative always downloads to the
        // same path under the splash root.
        String fileName = Utils.md5(imgUrl);
        final String path = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
        HttpHelper.getInstance().rangeDownload(imgUrl, path, new DownloadListener() {
            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadCompleted() {
                LogUtil.d(TAG, "OnDownloadCompleted");
                //上报 04 下载完成就上报
                reportEvent("04");

                // showImage touches views, so it runs directly only when the callback already
                // arrives on the main thread; otherwise it is posted to mHandler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    showImage(path);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showImage(path);
                        }
                    });
                }

            }

            @Override
            public void onDownloadProcess(double progress, long downloaded) {

            }

            @Override
            public void onDownloadFailed(String reason) {
                LogUtil.d(TAG, "onDownloadFailed-->" + reason);
                LogUtil.w(TAG, "Inmobi download failed reason：" + reason);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi download failed reason：" + reason);
                }

            }
        });

    }

    /**
     * 展示图片
     *
     * @param path 图片本地路径
     */
    private void showImage(final String path) {
        // After onDestory mInMobiNative is null, so a download that finishes late shows nothing.
        if (mImageView == null || mInMobiNative == null) {
            return;
        }
        if (TextUtils.isEmpty(path) && mSplashAdListener != null) {
            mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi path is error");
            return;
        }

        File file = new File(path);
        // A missing file is not reported as a failure: the splash waits five seconds and then
        // dismisses with COMPLETED.
        if (file.exists()) {
            //设置图片显示
            Bitmap bitmap = null;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(path);
                // decodeStream yields null for data it cannot decode, and setImageBitmap(null)
                // leaves the view empty; the presentation events below are sent either way.
                bitmap = BitmapFactory.decodeStream(inputStream);
                mImageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi Path :" + path + " File not founds");
                }
                return;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //上报 14 展示
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsPresent(null);
            }
            reportEvent("14");
            //上报 05 曝光
            reportEvent("05");
            // Asks the SDK for its primary view at the container's current width, passing the
            // container as both view arguments; the returned view is not kept.
            mInMobiNative.getPrimaryViewOfWidth(mActivity, mAdContainer, mAdContainer, mAdContainer.getWidth());
        } else {
            //图片不存在,直接进入下一步
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shares mDismissed with the timer in show, so whichever fires second does
                    // nothing; unlike that timer, this path sends no "07" event.
                    if (mDismissed) {
                        return;
                    }
                    mDismissed = true;
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                    }
                }
            }, TimeUnit.SECONDS.toMillis(5));
        }
    }

    @Override
    public void onResume() {
        // Pause and resume go straight to the SDK object and are skipped before preload creates it
        // or after onDestory clears it.
        if (mInMobiNative != null) {
            mInMobiNative.resume();
        }
    }

    @Override
    public void onPause() {
        if (mInMobiNative != null) {
            mInMobiNative.pause();
        }
    }

    /**
     * The SDK teardown is guarded by mInMobiNative and then set to null, so calling it again
     * only clears pending handler work.
     */
    @Override
    public void onDestory() {
        if (mHandler != null) {
            // Passing null removes every pending runnable, including both dismissal timers, so no
            // onAdsDismissed arrives after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        //销毁View 必须移除所有View
        if (mInMobiNative != null) {
            if (mAdContainer != null) {
                // removeAllViews clears everything in the container, not only the image view this
                // adapter added.
                mAdContainer.removeAllViews();
            }
            //移除时调用destroy()方法
            mInMobiNative.destroy();
            mInMobiNative = null;
        }
    }

    /**
     * inmobi 监听回调
     */
    private class InmobiSplashAdListener implements InMobiNative.NativeAdListener {


        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
            LogUtil.d(TAG, "onAdLoadSucceeded: " + mOurBlockId);
            // The image URL is read from screenshots.url in the custom JSON, as in
            // {"screenshots":{"url":...}}; a missing object or key yields "".
            JSONObject adContent = inMobiNative.getCustomAdContent();
            if (adContent != null) {
                LogUtil.d(TAG, "InMobiNative getAdContent： " + adContent.toString());
                JSONObject screenshots = adContent.optJSONObject("screenshots");
                String imgUrl = screenshots != null ? screenshots.optString("url") : "";
                downloadImg(imgUrl);
            } else {
                // With no custom content, no listener callback fires here, and only the timer from
                // show ends the splash.
                LogUtil.w(TAG, "InMobi Splash Ad has not custom ad content.");
            }

        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            LogUtil.d(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " +
                    inMobiAdRequestStatus.getStatusCode());
            // Set on the SDK callback thread after preload had already reported ready with status
            // 2.
            mStatusCode = 4;
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi onAdLoadFailed");
            }

        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
            LogUtil.d(TAG, "onUserLeftApplication");
            // Shares mClickReported with onAdClicked, so whichever callback arrives first sends
            // "06" and onAdsClick for the tap.
            if (mClickReported) {
                return;
            }
            mClickReported = true;
            //上报 06
            reportEvent("06");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsClick(null);
            }
        }

        @Override
        public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
            // Called when an ad is impressed (i.e. shown to the user for the first time)
        }

        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            // This is the same one-shot guard as in onUserWillLeaveApplication, and only the next
            // tap on the image resets the flag.
            if (mClickReported) {
                return;
            }
            mClickReported = true;
            //上报 06
            reportEvent("06");
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdsClick(null);
            }
        }

        @Override
        public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {

        }

        @Override
        public void onUserSkippedMedia(@NonNull InMobiNative inMobiNative) {
        }

        @Override
        public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {
            // Called when the video has finished playing
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

        }
    }
}
