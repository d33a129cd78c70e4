/*
 * Shows a splash ad inside a container the caller supplies. The constructor checks its arguments,
 * clears or creates the splash cache directory and adds a transparent child layout. It then races
 * a network config request against a 3-second timer that falls back to the cached config.
 * Whichever finishes first sets configSwitch and hands the mediation config to a
 * SplashMediationStrategy; the later one is dropped. Platform events come back through one inner
 * SplashAdListener that passes them to the caller's IValretixAdsListener. The host activity must
 * forward onResume, onPause and onDestroy so the chosen platform receives them, and so that
 * dismissals reported while paused are delivered on resume.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.utils.AcceptanceTools;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.properties.ClientProperties;
import com.valretix.strategy.SplashMediationStrategy;
import com.valretix.strategy.SplashStrategy;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValretixSplashAd {

    private static final String TAG = "ValretixAds_ValretixSplashAd";
    private IValretixAdsListener mValretixAdsListener;
    private Context mAppContext;
    private Activity mActivity;
    private ViewGroup mWindowContainer;
    private ViewGroup mContainer;
    private String mOurBlockId;
    private SplashStrategy mSplashPolicy;
    private SplashAdListener mInnerSplashAdListener;

    /**
     * Set to true by whichever side claims the config first, the 3-second cache timer or a network
     * callback. Each side checks it before acting, so the second to arrive does nothing.
     */
    private boolean configSwitch = false;
    /**
     * Set only by onRestart, when the current platform name equals "Adview".
     */
    private boolean waitingOnRestart = false;
    /**
     * False while the activity is paused. A dismissal reported in that time only flips it to true,
     * and the next onResume then replays the dismissal to the caller.
     */
    private boolean ifActivityChangeToResume;
    /**
     * Start time used for the elapsed-time logs after construction and after config sync.
     */
    private long mStartTime;

    public ValretixSplashAd(Activity activity, ViewGroup container,
                         String blockId, IValretixAdsListener adsListener) {
        LogUtil.i(TAG, "----------ValretixSplash init----------");

        mStartTime = System.currentTimeMillis();

        if (activity == null) {
            throw new RuntimeException("SplashAd param Activity can not be null");
        } else {
            // The application context is used for screen size and preferences. The activity itself
            // is kept for the layout and the strategy.
            mAppContext = activity.getApplicationContext();
            mActivity = activity;
        }
        if (container == null) {
            throw new RuntimeException("SplashAd param container not be null");
        } else {
            mWindowContainer = container;
        }
        if (TextUtils.isEmpty(blockId)) {
            throw new RuntimeException("SplashAd param ourBlockId not be empty");
        } else {
            mOurBlockId = blockId;
        }
        // The argument checks above throw, but this failure and the next one are only reported to
        // the listener. The constructor then returns before any listener, view or request is set
        // up, so the object stays inert.
        if (!ValretixAds.isInit()) {
            LogUtil.w(TAG, "ValretixAds SDK is not initialized");
            if (adsListener != null) {
                adsListener.onAdsFailure(blockId,
                        ValretixAdsError.INTERNAL_ERROR,
                        "ValretixAds SDK is not initialized");
            }
            return;
        }


        // Runs before mValretixAdsListener is stored, so this failure reaches only the constructor
        // argument.
        if (!checkSplashFilePath()) {
            LogUtil.e(TAG, "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
            if (adsListener != null) {
                adsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
            }
            return;
        }
        mValretixAdsListener = adsListener;
        // Must come before syncSplashConfig, whose callbacks pass mInnerSplashAdListener to the
        // strategy and to failure reports.
        initInnerListener();

        if (ValretixAdsConfig.DEV_MODE) {
            LogUtil.i(TAG, "验包模式开启");
            Date mDate = new Date(System.currentTimeMillis());
            String time = ClientProperties.sSimpleDateFormat.format(mDate);
            AcceptanceTools.getInstance().setInterfaceInfo(time + " ValretixSplashAd 初始化\n\n");
        }

        // Must run before syncSplashConfig because the strategy is built with mContainer. If the
        // activity is already finishing, mContainer stays null.
        initView();
        AdConfigAnalysis.getInstance().createConfigManager(4, null);

        reportEvent("15");

        Log.e("MobTest", "SplashAd 初始化时间: " + (System.currentTimeMillis() - mStartTime) + "ms");

        // Starts the timer and the request; the constructor returns before either one finishes.
        syncSplashConfig();
    }

    private void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(eventType);
        ReportHelper.getInstance().reportSplash(builder);
    }

    /**
     * Returns true when the splash root directory already exists, after deleting each entry inside
     * it (File.delete leaves non-empty subdirectories), or when mkdirs creates it. Any exception
     * yields false.
     */
    private static boolean checkSplashFilePath() {
        boolean mkdirs = true;
        try {
            File filePath = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
            if (!filePath.exists()) {
                mkdirs = filePath.mkdirs();
            } else {
                File[] files = filePath.listFiles();
                if (files != null) {
                    for (File mFile : files) {
                        if (mFile.exists()) {
                            mFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            mkdirs = false;
            e.printStackTrace();
        }
        return mkdirs;
    }

    /**
     * 方法回调到用户
     */
    private void initInnerListener() {
        // Every platform error reaches the caller as INTERNAL_ERROR with the caller's block ID
        // instead of the platform name, and only while the activity is not finishing.
        mInnerSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdsPresent(String devInfo) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsPresent(devInfo);
                }
            }

            @Override
            public void onAdsReady(String devInfo) {
            }

            @Override
            public void onAdSkip(long durationPlayed) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
                }
            }

            @Override
            public void onAdsClick(String devInfo) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsClick(devInfo);
                }
            }

            @Override
            public void onAdsDismissed(String platformName, ValretixAds.FinishState finishState) {
                // Trace: the platform dismisses while the activity is paused (flag false), so the
                // flag is only set to true. The next onResume sees true and calls this method
                // again, which now delivers COMPLETED whatever finish state was passed in.
                if (ifActivityChangeToResume) {
                    if (mActivity != null && mActivity.isFinishing() == false && mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                    }
                } else {
                    ifActivityChangeToResume = true;
                }
            }

            @Override
            public void onAdsFailure(String platformName, ValretixAdsError adsError, String devInfo) {
                if (mActivity != null && mActivity.isFinishing() == false && mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, devInfo);
                }
            }
        };
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        int mWidth = ScreenUtil.getScreenWidth(mAppContext);
        int mHeight = ScreenUtil.getScreenHeight(mAppContext);

        mContainer = new RelativeLayout(mActivity);
        mContainer.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(-1, -2);
        // Example: a 1080x1920 screen gives a 1080x1620 pixel container, 1080/1280 of the height.
        // The -1 and -2 values from the constructor are overwritten by these explicit sizes.
        mLayoutParams.height = (int) (mHeight * 1080f / 1280f);
        mLayoutParams.width = mWidth;
        mWindowContainer.addView(mContainer, mLayoutParams);
    }

    /**
     * 读取本地缓存的开屏数据
     */
    private void initCacheData() {
        // Binds the "ValretixAds" preference store so the static getters below read from it.
        PrefUtil.getInstance(mAppContext, "ValretixAds");
        String mSplashResult = PrefUtil.getString("splash_data");

        if (TextUtils.isEmpty(mSplashResult)) {
            LogUtil.w(TAG, "There was no splash config can be used.");
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_ERROR,
                        "There was no splash config can be used.");
            }
            return;
        }

        // Default lifetime, replaced by the lifecycle from the stored global config when one
        // exists. It is compared against a difference in milliseconds.
        long updateLifeCycle = ValretixAdsConfig.CONFIG_LIFECYCLE;
        String splashGlobalConfig =
                PrefUtil.getString("splash_global_config");

        try {
            long timestamp = PrefUtil.getLong("lastUpdateTimestamp");
            if (!TextUtils.isEmpty(splashGlobalConfig)) {
                GlobalConfig mGlobalConfig = new GlobalConfig();
                // A malformed stored global config lands in the catch below and is reported as
                // INTERNAL_ERROR, so even a valid splash_data is then not shown.
                mGlobalConfig.decode(new JSONObject(splashGlobalConfig));
                updateLifeCycle = mGlobalConfig.getLifeCycle();
            }
            long overTime = System.currentTimeMillis() - timestamp;

            LogUtil.d(TAG, "overTime-->" + overTime);
            LogUtil.d(TAG, "lastUpdateTimestamp-->" + timestamp);

            // A zero timestamp, meaning none was stored, counts as fresh. Example: with a
            // lifecycle of 3600000 and a last update 7200000 ms ago, overTime exceeds the
            // lifecycle and SPLASH_CONFIG_TIMEOUT is reported instead of showing the ad.
            if (timestamp == 0 || overTime <= updateLifeCycle) {
                initProvider(mSplashResult);
            } else {
                LogUtil.w(TAG, "It need sync config because the config over lifecycle.");
                if (mInnerSplashAdListener != null) {
                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_TIMEOUT,
                            "It need sync config because the config over lifecycle.");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "Splash config parse error.");
            }
        }
    }

    /**
     * 处理json
     */
    private void initProvider(String mSplashResult) {
        try {
            // Created lazily, so an existing strategy is reused instead of rebuilt.
            if (mSplashPolicy == null) {
                mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer,
                        ClientProperties.getAppKey(), mOurBlockId, mInnerSplashAdListener);
            }
            if (!TextUtils.isEmpty(mSplashResult)) {
                JSONObject mSplashJsonObject = new JSONObject(mSplashResult);
                Map<String, Object> mMediationConfig = HttpHelper.parseMediationConfig(mSplashJsonObject);
                mSplashPolicy.parseData(mMediationConfig);
                mSplashPolicy.chosePlatformAndShow(null);
            } else if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_ERROR,
                        "Splash config is empty or null.");
            }
        } catch (JSONException e) {
            // A malformed cached splash config is logged and reported to the user listener.
            e.printStackTrace();
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.SPLASH_CONFIG_ERROR,
                        "Splash config parse error.");
            }
        }
    }

    /***
     * 请求网络拿配置
     ***/
    private void syncSplashConfig() {
        //延时3秒执行代码
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no network callback has claimed the config within 3000 ms, the cache is read.
                // The flag then causes any later success to be logged and discarded.
                if (configSwitch == false) {
                    configSwitch = true;
                    LogUtil.i(TAG, "Read the config from the cache");
                    initCacheData();
                }
            }
        }, 3000);

        reportEvent("01");

        final long startRequestTime = System.currentTimeMillis();
        // The request runs alongside the timer. A success with a non-empty map builds the ad from
        // the fresh data. An empty map is reported as an error and does not fall back to the
        // cache.
        HttpHelper.getInstance().getConfig(2,
                4,
                ClientProperties.getAppKey(),
                mOurBlockId,
                null,
                new AdRequestStateListener() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestSuccess(int tag,
                                                 final Map<String, Object> data) {
                        Log.e("MobTest", "SplashAd 同步配置时间: " + (System.currentTimeMillis() - mStartTime) + "ms");

                        // Checked again here because the timer may already have shown the cached
                        // config.
                        if (configSwitch == false) {
                            configSwitch = true;

                            LogUtil.d(TAG, "sync config time-->" + (System.currentTimeMillis() - startRequestTime));

                            if (data != null && !data.isEmpty()) {
                                if (mSplashPolicy == null) {
                                    mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer,
                                            ClientProperties.getAppKey(),
                                            mOurBlockId,
                                            mInnerSplashAdListener);
                                }
                                mSplashPolicy.parseData(data);
                                mSplashPolicy.chosePlatformAndShow(null);
                            } else if (mInnerSplashAdListener != null) {
                                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                                        "Splash config request returned empty.");
                            }
                        } else {
                            LogUtil.w(TAG, "Sync config success, timeout, the result is discarded.");
                        }
                    }

                    @Override
                    public void onRequestFailed(int tag,
                                                ValretixAdsError errorMessage) {
                        // A failure before the 3-second mark falls back to the cache at once.
                        // Once the cache has already won, the failure is ignored.
                        if (configSwitch == false) {
                            configSwitch = true;
                            LogUtil.w(TAG, "Http onRequestFailed, read the config from the cache");
                            initCacheData();
                        }
                    }
                });
    }

    /**
     * Returns an empty string until a SplashMediationStrategy exists.
     */
    public String getPlatformName() {
        String mPlatformName = "";
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            mPlatformName = ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
        }
        return mPlatformName;
    }

    /**
     * Does nothing except record the flag for the "Adview" platform.
     */
    public void onRestart() {
        if ("Adview".equals(getPlatformName())) {
            waitingOnRestart = true;
        }
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume");
        // The flag starts false, so the first resume sends nothing, and a resume after onPause
        // also sees false. It is true here only after a dismissal was recorded while paused, or on
        // a second resume without a pause between.
        if (ifActivityChangeToResume) {
            if (null != mInnerSplashAdListener) {
                mInnerSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
            }
        }
        ifActivityChangeToResume = true;
        // Forwards the resume to whatever platform instance SplashFactory returns for the current
        // platform name, if any.
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            String platformName = ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
            BaseSplashPlatform mSplashPlatform =
                    SplashFactory.getPlatform(platformName);
            if (mSplashPlatform != null) {
                mSplashPlatform.onResume();
            }
        }
    }

    public void onPause() {
        LogUtil.d(TAG, "onPause");
        // Clearing the flag makes a dismissal that arrives while paused wait for the next
        // onResume.
        ifActivityChangeToResume = false;
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            String platformName = ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
            BaseSplashPlatform mSplashPlatform =
                    SplashFactory.getPlatform(platformName);
            if (mSplashPlatform != null) {
                mSplashPlatform.onPause();
            }
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        String mPlatformName;
        // instanceof is false for null, so no separate null check is needed before forwarding
        // destruction to the platform.
        if (mSplashPolicy instanceof SplashMediationStrategy) {
            mPlatformName = ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
            BaseSplashPlatform mSplashPlatform =
                    SplashFactory.getPlatform(mPlatformName);
            if (mSplashPlatform != null) {
                mSplashPlatform.onDestory();
            }
        }
    }

}
