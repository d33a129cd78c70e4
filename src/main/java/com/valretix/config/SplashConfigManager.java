package com.valretix.config;

/**
 * The splash config. Splash platforms load on demand, so none counts as ready beforehand.
 */
public class SplashConfigManager extends MediationConfigManager {

    @Override
    String globalConfigKey() {
        return "splash_global_config";
    }

    @Override
    String counterPrefix() {
        return "splash";
    }

    @Override
    boolean isPlatformReady(String ourBlockId, String platformName) {
        return false;
    }
}
