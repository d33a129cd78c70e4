package com.valretix.config;

import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;
import com.valretix.factory.NativeFactory;
import com.valretix.platform.nativead.BaseNativePlatform;

import java.util.List;

/**
 * The config of one native block; its global config is kept per block.
 */
public class NativeConfigManager extends MediationConfigManager {

    private String mOurBlockId;

    public void setOurBlockId(String ourBlockId) {
        mOurBlockId = ourBlockId;
    }

    @Override
    String globalConfigKey() {
        return "native_global_config" + mOurBlockId;
    }

    @Override
    String counterPrefix() {
        return "native";
    }

    @Override
    boolean isPlatformReady(String ourBlockId, String platformName) {
        BaseNativePlatform platform = NativeFactory.getPlatform(ourBlockId, platformName);
        return platform != null && platform.getStatusCode(ourBlockId) == 2;
    }

    /**
     * Ready platforms of this manager's block.
     */
    public String getReadyPlatforms() {
        return getReadyPlatforms(mOurBlockId);
    }

    public List<PrioritPlatformBean> getNotReadyPriorit() {
        return notReadyPrioritBeans();
    }

    public List<NormalPlatformBean> getNotReadyNormal() {
        return notReadyNormalBeans();
    }
}
