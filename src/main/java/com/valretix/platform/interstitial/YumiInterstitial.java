/*
 * Connects an interstitial SDK that is reached only through reflection to BasePlatform's preload,
 * show and getStatusCode. preload checks that the SDK class loads, stores the listener, context,
 * key and block id, and then on the UI thread builds one SDK instance, attaches a YumiListener and
 * requests an ad. YumiListener writes statusCode directly and reads the block id through
 * getOurBlockId, then passes SDK callbacks to the caller's listener. show calls the SDK's
 * showInterstitial by reflection, and onDestory passes teardown on to the same instance.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Description : Yumi插屏广告
 */
public class YumiInterstitial extends BasePlatform {
    /**
     * Tag
     */
    private static final String   TAG                = "ValretixAds_" + YumiInterstitial.class.getSimpleName();
    /**
     * Given to YumiListener when that listener is first built; a different listener passed to a
     * later preload does not reach the existing YumiListener.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * DSP id sent in the reports here and read by YumiListener for its reports and onAdShow.
     */
    public static final String NAME = "\u0059\u0075\u006d\u0069";

    /**
     * DSP version sent with NAME in the reports from this class and from YumiListener.
     */
    public static final String VERSION = "\u0033\u002e\u0030\u002e\u0032\u002e\u0031";
    /**
     * 插屏广告的状态
     * 0: 初始状态
     * 1: 预载请求
     * 2: 缓存结束
     * 3: 展示成功
     * 4: 预载失败
     */
    public  int statusCode    = 0;
    /**
     * Key given to the SDK constructor; an empty appPlatform keeps the previous value.
     */
    private String     mAppkey          = "";
    /**
     * Set only from non-empty ids in preload and show; YumiListener reads it through getOurBlockId
     * at each callback.
     */
    public  String     mOurBlockId      = "";
    /**
     * Application context of the preloading activity, handed to YumiListener.
     */
    private Context      mContext = null;

    /**
     * The single SDK object; once it is non-null, later preloads return on the UI thread without a
     * report or a request.
     */
    private Object yumiInterstitialInstance;
    private Class<?> yumiInterstitial = null;
    private Class<?> iYumiInterstititalListener = null;

    /**
     * Built on the first successful path through preload and reused afterwards.
     */
    private YumiListener mYumiListener;

    public static final String CLASS_NAME = "com.zenrimex.android.sdk.ads.publish.YumiInterstitial";

    public YumiInterstitial(){
        mYumiListener = null;
    }

    /**
     * appPlatform is the value used as the SDK key. The method returns early without storing
     * anything when the SDK class cannot be loaded.
     */
    @Override
    public void preload(Activity activity, String appPlatform, String appKey, String appSecret, String ourBlockId, InterstitialAdEventListener mInterstitialAdEventListener) {
        /*
         * 检测是否集成了com.yumi.android.sdk.ads.publish.YumiInterstitial
         */
        try {
            // Throws when the SDK is absent, and the catch returns before any field is set.
            Class<?> clsYumiInterstitial = Class.forName(CLASS_NAME);
            if (clsYumiInterstitial == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.mInterstitialAdEventListener = mInterstitialAdEventListener;

        mContext = activity.getApplicationContext();

        if (!TextUtils.isEmpty(appPlatform)) {
            mAppkey = appPlatform;
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        LogUtil.i(TAG, "Yumi prelaod: " + appPlatform + " " + ourBlockId);
        // The SDK object is built and requested on the UI thread, so statusCode moves to 1 only
        // after preload has returned.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (yumiInterstitialInstance != null) {
                        LogUtil.w(TAG, "auto mode just load once");
                        return;
                    }

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    yumiInterstitial = Class.forName("com.zenrimex.android.sdk.ads.publish.YumiInterstitial");
                    // The SDK must expose a public (Activity, String, boolean) constructor;
                    // otherwise the exception lands in the catch and statusCode becomes 4.
                    Constructor<?> constructor = yumiInterstitial.getConstructor(Activity.class, String.class, boolean.class);

                    yumiInterstitialInstance = constructor.newInstance(activity, mAppkey, true);

                    iYumiInterstititalListener = Class.forName("com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener");

                    if (mYumiListener == null) {
                        mYumiListener = new YumiListener(mContext, activity, YumiInterstitial.this.mInterstitialAdEventListener, YumiInterstitial.this);
                    }

                    // The listener is attached before the request so that callbacks fired by the
                    // request reach YumiListener.
                    Method setInterstitialEventListenerMethod = yumiInterstitial.getDeclaredMethod("setInterstitialEventListener", iYumiInterstititalListener);
                    setInterstitialEventListenerMethod.invoke(yumiInterstitialInstance, mYumiListener);

                    // Set before the request, so a callback that sets 2 or 4 during the request is
                    // not overwritten afterwards.
                    statusCode = 1;
                    Method requestYumiInterstitialMethod = yumiInterstitial.getDeclaredMethod("requestYumiInterstitial");
                    requestYumiInterstitialMethod.invoke(yumiInterstitialInstance);
                } catch (Exception e) {
                    // Any reflection failure sets state 4 without notifying the listener; if it
                    // happens after construction, yumiInterstitialInstance stays set and later
                    // preloads return early.
                    statusCode = 4;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread and does not check statusCode; it returns early when the activity
     * is finishing or preload never built the SDK object.
     */
    @Override
    public void show(Activity activity, String appKey, String ourBlockId) {
        LogUtil.i(TAG, "Yumi show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        try {
            if(activity.isFinishing()) {
                LogUtil.e(TAG, "ERROR：activity has been destory!!!");
                return;
            }

            if (yumiInterstitialInstance != null) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("14")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);

                // Looked up on each call, and invoked with false as the SDK's boolean argument.
                Method showInterstitialMothod = yumiInterstitial.getDeclaredMethod("showInterstitial", boolean.class);
                showInterstitialMothod.invoke(yumiInterstitialInstance, false);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is ignored; the one shared status is returned.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "Yumi getStatusCode: " + statusCode);
        return statusCode;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }


    /**
     * Does nothing unless preload built the SDK object; reflection errors are only printed.
     */
    public void onDestory(){
        if(yumiInterstitialInstance != null && yumiInterstitial != null) {
            try {
                Method onDestoryMethod = yumiInterstitial.getDeclaredMethod("onDestory");
                onDestoryMethod.invoke(yumiInterstitialInstance);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
