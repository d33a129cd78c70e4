/*
 * Bridges a Unity game to the Valretix ad SDK through a single shared instance. The game first
 * calls initValretixAds with a context and app key, then creates interstitial, video or native ad
 * objects; each of those init methods records the Activity it was given as the current one. Video
 * ad events come back through a listener that posts UnitySendMessage calls to a fixed GameObject
 * on the main thread. An application-wide lifecycle callback, registered during SDK init, forwards
 * start, resume, pause, stop and destroy to ValretixAds only for the current Activity. Every ad
 * query and show method throws NullPointerException if its matching init method has not run.
 */
package com.valretix.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixNativeAd;
import com.valretix.ValretixVideoAd;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class ValretixAdsBridge {

    /**
     * Logcat tag shared by every log line in this bridge, including the lifecycle traces.
     */
    private static final String TAG = "ValretixAds_UnityBridge";

    // Unity中接收消息的GameObject
    private static final String UNITY_MOBGIADS_GAME_OBJECT = "__ValretixAds_GameObject";

    private String mAppKey;
    private ValretixVideoAd mVideoAd;
    /**
     * Application-level context used for SDK init and toasts. It is set by bindAppContext, or by
     * attachActivity only while it is still null.
     */
    private Context mAppContext;
    private ValretixNativeAd mNativeAd;
    private ValretixInterstitialAd mInterstitialAd;

    /**
     * Weak reference to the placeholder view passed to native ad exposure, click and close calls.
     */
    private WeakReference<View> mNativeView;
    /**
     * Strong reference to the same placeholder view. It keeps mNativeView from being cleared by
     * the garbage collector, so mNativeView.get() stays non-null after initNativeAd.
     */
    private View mNativeViewHolder;
    /**
     * Held weakly so the bridge does not keep a finished Activity alive. Each init*Ad call
     * replaces it, and lifecycle forwarding and show calls target whatever it currently holds.
     */
    private WeakReference<Activity> mCurrentActivity;

    /**
     * Bound to the main looper, so toasts and Unity messages run on the UI thread whichever thread
     * calls into the bridge.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: the instance is built when InstanceSingleton is first initialised on the first
     * call, and the JVM makes that class initialisation thread-safe.
     */
    public static ValretixAdsBridge getInstance() {
        return InstanceSingleton.singleton;
    }

    private static class InstanceSingleton {
        static ValretixAdsBridge singleton = new ValretixAdsBridge();
    }

    private ValretixAdsBridge() {
    }

    /**
     * Bind the application context.
     * @param appContext application context
     */
    private void bindAppContext(Context appContext) {
        if (appContext == null) {
            throw new NullPointerException("appContext can not be null.");
        }
        // Turns an Activity into its Application, so the bridge never holds an Activity strongly
        // through this field.
        mAppContext = appContext.getApplicationContext();

        ((Application) mAppContext).unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        ((Application) mAppContext).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Keep a reference to the Activity currently in use.
     * @param currentActivity The Activity which is visible
     */
    private void attachActivity(Activity currentActivity) {
        if (currentActivity == null) {
            throw new NullPointerException("The \"currentActivity\" can not be null.");
        }
        // Stores the Activity weakly, in the same way the init*Ad methods do.
        mCurrentActivity = new WeakReference<Activity>(currentActivity);

        // Fills the context only when initValretixAds has not bound one already.
        if (mAppContext == null) {
            mAppContext = currentActivity.getApplicationContext();
        }
    }

    @Deprecated
    private void detachActivity() {
        mCurrentActivity = null;
    }

    /**
     * The post runs later on the main thread and reads mAppContext then, so initValretixAds must
     * already have bound a context.
     */
    public void showToast(final String msg) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mAppContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Initialize the Valretix sdk in this method.
     *
     * @param context activity or application
     * @param appKey  the Valretix app key
     */
    public void initValretixAds(Context context, String appKey) {
        // Runs before the SDK init so the SDK receives the application context rather than the
        // passed one. A null context throws here, before ValretixAds.init is reached.
        bindAppContext(context);
        mAppKey = appKey;
        ValretixAds.init(mAppContext, appKey);
    }

    /**
     * Return the Valretix sdk status.
     * @return if ready return true, other return false.
     */
    public boolean isValretixAdsReady() {
        return ValretixAds.isInit();
    }

    public boolean isValretixAdsSupported() {
        return ValretixAds.isSupported();
    }

    /**
     * These forwarders are reached only from activityLifecycleCallbacks, and only for the current
     * Activity.
     */
    protected void onStart() {
        ValretixAds.onStart();
    }

    protected void onResume() {
        ValretixAds.onResume();
    }

    protected void onPause() {
        ValretixAds.onPause();
    }

    protected void onStop() {
        ValretixAds.onStop();
    }

    protected void onDestroy() {
        ValretixAds.onDestroy();
    }

    /**
     * Shared precondition check for the init*Ad methods; it rejects a null Activity with
     * NullPointerException.
     */
    private void checkEmpty(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity can not be null.");
        }
    }


    /**
     * Deferred to the main thread. msg is the single string argument the named Unity method
     * receives.
     */
    public void sendMessageToUnity(final String gameObject, final String method, final String msg) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(gameObject, method, msg);
            }
        });
    }

    /**
     * Initialize the interstitial ad.
     */
    public void initInterstitialAd(Activity activity) {
        checkEmpty(activity);

        // Replaces the current Activity, so lifecycle forwarding now follows this Activity even if
        // another ad type was initialised with a different one.
        mCurrentActivity = new WeakReference<Activity>(activity);
        // No listener is passed here, so interstitial events are not relayed to Unity by this
        // bridge.
        mInterstitialAd = new ValretixInterstitialAd(activity);
    }

    /**
     * Check the interstitial ad status.
     * @return if ready return true, other return false.
     */
    public boolean isInterstitialAdReady(String blockId) {
        if (mInterstitialAd == null) {
            throw new NullPointerException("ValretixInterstitialAd is null.[Did you forget to call " +
                    "#initInterstitialAd(Activity)?]");
        }
        return mInterstitialAd.isReady(blockId);
    }

    /**
     * Same as the single-argument check, but also passes the orientation flag to the SDK's
     * readiness query.
     */
    public boolean isInterstitialAdReady(String blockId, boolean isLandscape) {
        if (mInterstitialAd == null) {
            throw new NullPointerException("ValretixInterstitialAd is null.[Did you forget to call " +
                    "#initInterstitialAd(Activity)?]");
        }
        return mInterstitialAd.isReady(blockId, isLandscape);
    }

    /**
     * Show the interstitial ad.
     * @param blockId interstitial ad id.
     */
    public void showInterstitialAd(String blockId) {
        if (mInterstitialAd == null) {
            throw new NullPointerException("ValretixInterstitialAd is null.[Did you forget to call " +
                    "#initInterstitialAd(Activity)?]");
        }

        // If no Activity is stored, or it has been collected, the ad is not shown and only an info
        // line is logged; Unity receives no callback.
        if (mCurrentActivity != null && mCurrentActivity.get() != null) {
            mInterstitialAd.show(mCurrentActivity.get(), blockId);
        } else {
            Log.i(TAG, "showInterstitialAd: mCurrentActivity is null.");
        }
    }

    /**
     * Initialize the video ad.
     */
    public void initVideoAd(Activity activity) {
        checkEmpty(activity);

        mCurrentActivity = new WeakReference<Activity>(activity);
        // Video ads are the only ad type wired to mVideoAdListener, so only their events reach
        // Unity.
        mVideoAd = new ValretixVideoAd(activity, mVideoAdListener);
    }

    /**
     * Check the video ad status.
     * @return if ready return true, other return false.
     */
    public boolean isVideoAdReady(String blockId) {
        if (mVideoAd == null) {
            throw new NullPointerException("ValretixVideoAd is null.[Did you forget to call " +
                    "#initVideoAd(Activity)?]");
        }
        return mVideoAd.isReady(blockId);
    }
    
    /**
     * Show the video ad.
     * @param blockId video ad id.
     */
    public void showVideoAd(String blockId) {
        if (mVideoAd == null) {
            throw new NullPointerException("ValretixVideoAd is null.[Did you forget to call " +
                    "#initVideoAd(Activity)?]");
        }

        // Unlike showInterstitialAd, a missing or collected Activity here is skipped silently,
        // with no log.
        if (mCurrentActivity != null) {
            Activity activity = mCurrentActivity.get();
            if (activity != null) {
                mVideoAd.show(activity, blockId);
            }
        }
    }

    /**
     * Relays each video event to the Unity GameObject under a method of the same name. Multi-field
     * events join their fields with "/": for example, dismissing block "v1" sends "v1/" followed
     * by the state's toString, and a failure sends blockId, then the error, then msg.
     */
    private IValretixAdsListener mVideoAdListener = new IValretixAdsListener() {

        @Override
        public void onAdsReady(String blockId) {
            Log.i(TAG, "onAdsReady");
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsReady", blockId);
        }

        @Override
        public void onAdsPresent(String blockId) {
            Log.i(TAG, "onAdsPresent");
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsPresent", blockId);
        }

        @Override
        public void onAdsClick(String blockId) {
            Log.i(TAG, "onAdsClick");
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsClick", blockId);
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState why) {
            Log.i(TAG, "onAdsDismissed: " + why.name());
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsDismissed", blockId + "/" + why.toString());
        }

        @Override
        public void onAdsFailure(String blockId, ValretixAdsError why, String msg) {
            Log.i(TAG, "onAdsFailure " + why.toString() + ", message : " + msg);
            sendMessageToUnity(UNITY_MOBGIADS_GAME_OBJECT, "onAdsFailure", blockId + "/" + why.toString() + "/" + msg);
        }
    };

    /**
     * Initialize the native ad.
     */
    public void initNativeAd(Activity context, String... blockIds) {
        checkEmpty(context);

        // Calling with no block ids passes an empty array, which is rejected here the same way as
        // null.
        if (blockIds == null || blockIds.length == 0) {
            throw new NullPointerException("blockIds is null or the " +
                    "blockIds is empty.[Did you forget to setup the blockIds]");
        }

        Log.e(TAG, "initNativeAd: block ids length : " + blockIds.length);

        mCurrentActivity = new WeakReference<Activity>(context);
        // Arrays.asList wraps the varargs array as a fixed-size list that the native ad object
        // receives.
        mNativeAd = new ValretixNativeAd(context, Arrays.asList(blockIds));

        // Placeholder view handed to the native ad exposure/click/close calls.
        View view = new View(context);
        mNativeViewHolder = view;
        mNativeView = new WeakReference<View>(view);
    }

    /**
     * Check the native ad status.
     * @return if ready return true, other return false.
     */
    public boolean isNativeAdReady() {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call " +
                    "#initNativeAd(Activity)?]");
        }
        // Readiness comes from the native ad object's overall init state, not from any one block
        // id.
        return mNativeAd.getInitSuccess();
    }

    /**
     * Get native ad.
     * @param blockId native ad id.
     * @return native ad bean
     */
    public NativeAdBeanPro getNativeAdData(String blockId) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call " +
                    "#initNativeAd(Activity)?]");
        }
        // May be null if the SDK has no data for this block; the caller receives null as is.
        NativeAdBeanPro bean = mNativeAd.getNativeAdBeanPro(blockId);
        Log.e(TAG, "getNativeAdData: is NULL ? ===> " + (bean == null));
        return bean;
    }

    /**
     * Obtain the URL from the NativeAdBeanPro object, if there are more than one image URLs,
     * then take the first one.
     * @param blockId The blockId of NativeAdBeanPro
     * @return The URL of image
     */
    public String getNativeAdUrl(String blockId) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call " +
                    "#initNativeAd(Activity)?]");
        }
        NativeAdBeanPro bean = mNativeAd.getNativeAdBeanPro(blockId);

        // A missing bean, a null URL list or an empty URL list all yield "" rather than null. With
        // imageUrl ["a", "b"], the result is "a".
        if (bean == null || bean.imageUrl == null || bean.imageUrl.isEmpty()) {
            Log.e(TAG, "getNativeAdUrl: null");
            return "";
        }

        String result = bean.imageUrl.get(0);
        Log.e(TAG, "Java-getNativeAdUrl: " + result);

        return result;
    }

    /**
     * Call {@link ValretixNativeAd} method to count ad exposure.
     * @param nabp native ad bean
     */
    public void showNativeAd(NativeAdBeanPro nabp) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call " +
                    "#initNativeAd(Activity)?]");
        }

        // With no live current Activity, the exposure is not reported and no error is raised. The
        // same rule applies to click and close below.
        if (mCurrentActivity == null || mCurrentActivity.get() == null) {
            return;
        }
        // The placeholder view stands in for the on-screen native ad; mNativeViewHolder keeps it
        // alive.
        mNativeAd.onAdExposure(mNativeView.get(), nabp);
    }

    /**
     * Call {@link ValretixNativeAd} method to count ad click event.
     * @param nabp native ad bean
     */
    public void clickNativeAd(NativeAdBeanPro nabp) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call " +
                    "#initNativeAd(Activity)?]");
        }

        if (mCurrentActivity == null || mCurrentActivity.get() == null) {
            return;
        }
        mNativeAd.onAdClick(mNativeView.get(), nabp);
    }

    /**
     * Call {@link ValretixNativeAd} method to count ad close event.
     * @param nabp native ad bean
     */
    public void closeNativeAd(NativeAdBeanPro nabp) {
        if (mNativeAd == null) {
            throw new NullPointerException("ValretixNativeAd is null.[Did you forget to call " +
                    "#initNativeAd(Activity)?]");
        }

        if (mCurrentActivity == null || mCurrentActivity.get() == null) {
            return;
        }
        mNativeAd.onAdClose(mNativeView.get(), nabp);
    }


    public void initSplashAd(String blockId) {
    }

    public void showSplashAd() {

    }

    /**
     * Registered in bindAppContext and invoked by Android on the main thread for every Activity in
     * the app.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Creation and saved-state events are only logged and never forwarded to the SDK.
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onCreate");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onStart");

            // Only the Activity passed to the most recent init method has its lifecycle forwarded
            // to ValretixAds. Other activities are just logged. Once that Activity is collected,
            // get() returns null and equals(null) is false, so nothing is forwarded.
            if (mCurrentActivity != null && activity.equals(mCurrentActivity.get())) {
                onStart();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onResume");

            // Same current-Activity filter as onActivityStarted.
            if (mCurrentActivity != null && activity.equals(mCurrentActivity.get())) {
                onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onPause");

            if (mCurrentActivity != null && activity.equals(mCurrentActivity.get())) {
                onPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onStop");

            if (mCurrentActivity != null && activity.equals(mCurrentActivity.get())) {
                onStop();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onSaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "[" + activity.getClass().getSimpleName() + "] ==> onDestroy");

            // After the destroy is forwarded, mCurrentActivity is left as it is; its weak
            // reference clears once the Activity is collected, and later show calls then skip.
            if (mCurrentActivity != null && activity.equals(mCurrentActivity.get())) {
                onDestroy();
            }
        }
    };
}
