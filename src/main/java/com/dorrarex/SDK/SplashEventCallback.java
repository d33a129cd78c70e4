package com.dorrarex.SDK;

import java.util.Map;

/**
 * What SplashView tells Dorrarex while a splash is on screen. onClick returns whether the click
 * was handled.
 */
interface SplashEventCallback {
    void onShowFail(AD_PlayError error);

    void onShow(Map params);

    boolean onClick(Map params);

    void onFinish(Map params);

    void onClose(Map params);

    void onSkip(Map params);
}
