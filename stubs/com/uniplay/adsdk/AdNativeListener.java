// Stand-in for the Uniplay ad SDK's native ad listener (com.uniplay.adsdk.AdNativeListener).
package com.uniplay.adsdk;

public interface AdNativeListener {
    void onAdRecieved(String appId, NativeAdInfo info);

    void onAdFailed(String message);
}
