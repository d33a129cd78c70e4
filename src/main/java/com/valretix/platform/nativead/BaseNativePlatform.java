package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.inteface.NativePlatformInterface;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * Base of the native platforms; each implements the whole interface itself.
 */
public abstract class BaseNativePlatform implements NativePlatformInterface {

    @Override
    public abstract void preload(Activity activity, String ourAppId, String ourBlockId,
                                 String thirdPartyAppId, String thirdPartyBlockId,
                                 InterstitialAdEventListener listener);

    @Override
    public abstract int getStatusCode(String thirdPartyBlockId);

    @Override
    public abstract void show(Activity activity, NativeAdBeanPro nativeAd, View adViewGroup);

    @Override
    public abstract void click(View clickView, NativeAdBeanPro nativeAd);

    @Override
    public abstract void unbindView(View clickView, NativeAdBeanPro nativeAd);
}
