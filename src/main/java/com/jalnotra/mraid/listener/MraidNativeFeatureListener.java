package com.jalnotra.mraid.listener;

/**
 * Device features an ad's page asks for through mraid:// links.
 */
public interface MraidNativeFeatureListener {
    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureSendSms(String url);

    void mraidNativeFeatureDownload(String url);

    void mraidNativeFeatureOpenDeeplink(String url);
}
