/*
 * Contract for one native ad adapter. preload reports through an InterstitialAdEventListener, show
 * binds a NativeAdBeanPro to a view supplied by the caller, click forwards a click, and unbindView
 * detaches that view.
 */
package com.valretix.inteface;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

public interface NativePlatformInterface {
    /*
        1、初始化
        2、加载广告
        3、获取缓存状态
        4、展示广告
     */
    void preload (Activity activity, String ourAppId, String ourBlockId, String thirdPartyAppId,String thirdPartyBlockId , InterstitialAdEventListener listener);
    int getStatusCode(String thirdPartyBlockId);
    void show(Activity activity, NativeAdBeanPro nativeAd, View adViewGroup);
    void click(View clickView, NativeAdBeanPro nativeAd);
    void unbindView(View clickView, NativeAdBeanPro nativeAd);
}
