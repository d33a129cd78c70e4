/*
 * Contract for one interstitial adapter. preload takes both our IDs and the third-party IDs and
 * reports through the listener, getStatusCode is checked by third-party block ID, and show uses
 * our IDs.
 */
package com.valretix.inteface;

import android.app.Activity;

import com.valretix.listener.InterstitialAdEventListener;

public interface InterstitialPlatformInterface {
    /*
        1、初始化
        2、加载广告
        3、获取缓存状态
        4、展示广告
     */
    void preload(Activity activity , String ourAppId , String ourBlockId , String thirdPartyAppId ,
                 String thirdPartyBlockId , InterstitialAdEventListener listener);
    int getStatusCode(String thirdPartyBlockId);
    void show(Activity activity , String ourAppId , String ourBlockId);
}
