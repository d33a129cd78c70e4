package com.valretix.config;

import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.factory.InterstitialFactory;
import com.valretix.platform.interstitial.BasePlatform;

import java.util.List;

/**
 * The interstitial config. Platforms are created per our block, so readiness is asked per block.
 */
public class InterstitialConfigManager extends MediationConfigManager {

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

    public List<PrioritPlatformBean> getNotReadyPriorit() {
        return notReadyPrioritBeans();
    }

    public List<NormalPlatformBean> getNotReadyNormal() {
        return notReadyNormalBeans();
    }
}
