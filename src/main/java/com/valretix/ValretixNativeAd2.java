/*
 * Subclass that forwards each overridden call to the instance registered under "native" in
 * ClientProperties.sdkMap when that is a different object. Otherwise it runs the inherited
 * behaviour itself.
 */
package com.valretix;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.properties.ClientProperties;

import java.util.List;

/**
 * <p>
 * 本分装核心类
 * </p>
 */
public class ValretixNativeAd2 extends ValretixNativeAd {

    public ValretixNativeAd2(Activity activity, List<String> ourBlockIds) {
        // If another instance already holds the "native" slot, the superclass constructor returns
        // before setting anything. That leaves this one uninitialized, and forwarding is then how
        // calls reach the working instance.
        super(activity, ourBlockIds);
    }

    @Override
    public NativeAdBeanPro getNativeAdBeanPro(String ourBlockId) {
        // 已注册的实例是自身时直接处理，避免无限递归
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            // The superclass constructor is what stores instances under this key, which is why the
            // cast is made.
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            return valretixNativeAd.getNativeAdBeanPro(ourBlockId);
        }
        return super.getNativeAdBeanPro(ourBlockId);
    }

    @Override
    public void onAdExposure(View viewContainer, NativeAdBeanPro nativeAdBeanPro) {
        // Same forwarding rule as getNativeAdBeanPro.
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            valretixNativeAd.onAdExposure(viewContainer, nativeAdBeanPro);
        } else {
            super.onAdExposure(viewContainer, nativeAdBeanPro);
        }
    }

    @Override
    public void onAdClick(View clickView, NativeAdBeanPro nativeAdBeanPro) {
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            valretixNativeAd.onAdClick(clickView, nativeAdBeanPro);
        } else {
            super.onAdClick(clickView, nativeAdBeanPro);
        }
    }

    @Override
    public void onAdClose(View viewContainer, NativeAdBeanPro nativeAdBeanPro) {
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            valretixNativeAd.onAdClose(viewContainer, nativeAdBeanPro);
        } else {
            super.onAdClose(viewContainer, nativeAdBeanPro);
        }
    }

    @Override
    public void onMessageReceived(String action) {
        // Broadcasts also go to the registered instance, whose block list decides which blocks are
        // preloaded or synced.
        if (ClientProperties.sdkMap.containsKey("native") && ClientProperties.sdkMap.get("native") != this) {
            ValretixNativeAd valretixNativeAd = (ValretixNativeAd) ClientProperties.sdkMap.get("native");
            valretixNativeAd.onMessageReceived(action);
        } else {
            super.onMessageReceived(action);
        }
    }

}
