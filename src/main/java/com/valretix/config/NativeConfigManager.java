package com.valretix.config;

import com.valretix.factory.NativeFactory;
import com.valretix.platform.nativead.BaseNativePlatform;

/**
 * The config of one native block; its global config is kept per block.
 */
public class NativeConfigManager extends BlockConfigManager {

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
}
