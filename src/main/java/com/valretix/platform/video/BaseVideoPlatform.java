package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 视频三方平台基类
 */

public abstract class BaseVideoPlatform {
    private static final String TAG = "ValretixAds_BaseVideoPlatform";
    /**
     * 在调用预加载广告前先调用此方法
     *
     * @return true 广告可以进行预加载
     */
    public boolean checkEnv() {
        if (dependOnGoogleService()) {
            try {
                Class.forName("com.google.android.gms.common.api.GoogleApi");
            } catch (Exception e) {
                LogUtil.w(TAG, this.getClass() + " require google service ,but don't contain google service");
                return false;
            }
        }
        return true;
    }

    /**
     * 如没有集成google service 尽量不要初始化相依google service的第3方平台
     *
     * @return true 依赖google service
     */
    public boolean dependOnGoogleService() {
        return false;
    }

    /**
     * Subclasses read these strings by position. AdviewVideo reads them as app key and block id,
     * DorraRexVideo as app id and secret.
     */
    public abstract void preload(Activity context, String appKey, String appSecret, String extra, VideoEventListener listener);

    public abstract int getStatusCode();

    public abstract void show(Activity activity, String params, String blockId);

    public abstract String[] requiredPermission();

    public abstract String getPlatformName();
}
