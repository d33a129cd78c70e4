package com.valretix.config;

import com.valretix.factory.InterstitialFactory;
import com.valretix.platform.interstitial.BasePlatform;

/**
 * The interstitial config. Platforms are created per our block, so readiness is asked per block.
 */
public class InterstitialConfigManager extends BlockConfigManager {

    @Override
    String globalConfigKey() {
        return "interstitial_global_config";
    }

    @Override
    String counterPrefix() {
        return "interstitial";
    }

    @Override
    boolean isPlatformReady(String ourBlockId, String platformName) {
        BasePlatform platform = InterstitialFactory.getPlatform(ourBlockId, platformName);
        return platform != null && platform.getStatusCode(ourBlockId) == 2;
    }
}
