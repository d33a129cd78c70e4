/*
 * A process-wide singleton that carries the ad data and the caller's listener from the platform
 * class to VideoNativeActivity, which is started by a plain Intent with no extras. showAd stores
 * both and starts the activity. The activity reads the bean back in onCreate and registers itself
 * through setActivity. Its events come back through the on methods, which forward them to the
 * stored listener when one is set. Each showAd call replaces the previous bean and listener.
 */
package com.valretix.platform.videonative;

import android.app.Activity;
import android.content.Intent;

import com.valretix.adutil.parser.NativeCustomBean;
import com.valretix.listener.VideoEventListener;

import java.lang.ref.WeakReference;

public class VideoNativeManager {

    private static final String TAG = "ValretixAds_VideoNativeManager";
    private VideoEventListener mVideoEventListener;
    private NativeCustomBean mNativeCustomBean;
    private static VideoNativeManager sInstance;
    // Weak reference so the showing activity is not leaked
    private WeakReference<Activity> cache;

    private VideoNativeManager() {

    }

    /**
     * Synchronized lazy creation, so concurrent first calls get the same instance.
     */
    public static synchronized VideoNativeManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoNativeManager();
        }
        return sInstance;
    }


    public void showAd(Activity activity, NativeCustomBean nativeCustomBean, VideoEventListener videoEventListener){
        mVideoEventListener = videoEventListener;
        mNativeCustomBean = nativeCustomBean;
        activity.startActivity(new Intent(activity, VideoNativeActivity.class));
    }

    public void onVideoStarted(String blockId, String platformName) {
        if (mVideoEventListener != null) {
            mVideoEventListener.onVideoStarted(blockId, platformName);
        }
    }

    public void onVideoFinished(String blockId, boolean complete) {
        if (mVideoEventListener != null) {
            mVideoEventListener.onVideoFinished(blockId, complete);
        }
    }

    public void onVideoClick(String blockId) {
        if (mVideoEventListener != null) {
            mVideoEventListener.onVideoClick(blockId);
        }
    }

    public void onPlayFailed(String blockId) {
        if (mVideoEventListener != null) {
            mVideoEventListener.onPlayFailed(blockId);
        }
    }

    public NativeCustomBean getNativeCustomBean() {
        return mNativeCustomBean;
    }

    public void setActivity(Activity activity) {
        cache = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        // Precondition: setActivity has run, since cache starts null; returns null once the
        // activity has been garbage collected.
        return cache.get();
    }
}
