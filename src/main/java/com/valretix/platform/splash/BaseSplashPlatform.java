package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.inteface.SplashPlatformInterface;
import com.valretix.listener.SplashAdListener;

/**
 * Abstract class of the splash platforms
 **/

public abstract class BaseSplashPlatform implements SplashPlatformInterface {
    /**
     * 平台广告位展示入口
     */
    @Override
    public abstract void show(ViewGroup viewGroup, String testId, String blockId);

    /**
     * 加载广告的状态
     * @param name 平台的名字
     * @return 平台广告的加载结果
     */
    @Override
    public abstract int getStatusCode(String name);

    /**
     * Lifecycle hooks. AdviewSplash, DorraRexSplash and GDTSplash all implement these three
     * with empty bodies.
     */
    @Override
    public abstract void onDestory();

    /**
     * Forwarding onPause to those platforms has no effect on them.
     */
    @Override
    public abstract void onPause();

    /**
     * The same applies to onResume.
     */
    @Override
    public abstract void onResume();

    /** 预加载接口
     * @param activity activity
     * @param id 平台自身需要的参数填充
     * @param appKey 参数填充
     * @param blockId 参数填充
     * @param refId 参数填充
     * @param splashAdListener splash广告的回调接口
     */
    @Override
    public abstract void preload(Activity activity, String id, String appKey, String blockId,
                       String refId, SplashAdListener splashAdListener);
}
