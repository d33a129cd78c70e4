package com.dorrarex.SDK;

import java.util.Map;

/**
 * Splash events.
 */
public interface SplashADEventListener {
    void dorrarexSplashADDidShow(Map map);

    void dorrarexSplashADClosed(Map map);

    void dorrarexSplashADSkip(Map map);

    void dorrarexSplashADAction(Map map);

    void dorrarexSplashADShowFail(AD_PlayError error);
}
