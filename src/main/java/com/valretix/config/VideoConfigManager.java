package com.valretix.config;

import android.text.TextUtils;

import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.factory.VideoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The video config. A video platform is one object shared by every block, so readiness is asked
 * per platform and the preload lists hold each platform once.
 */
public class VideoConfigManager extends MediationConfigManager {

    private List<ThirdPartyBlockInfo.PrioritBlockConfig> mPrioritList = new ArrayList<>();
    private List<ThirdPartyBlockInfo.BlockConfig> mPlatformList = new ArrayList<>();

    @Override
    String globalConfigKey() {
        return "video_global_config";
    }

    @Override
    String counterPrefix() {
        return "video";
    }

    @Override
    boolean isPlatformReady(String ourBlockId, String platformName) {
        return VideoFactory.getInstance().getCacheReady(platformName);
    }

    public boolean judgeBlockIsAllowNew(String ourBlockId) {
        return judgeBlockIsAllow(ourBlockId);
    }

    public boolean impressionLimitNew(String ourBlockId) {
        return impressionLimit(ourBlockId);
    }

    public ThirdPartyAppInfo choseLuckyPlatformNew(String ourBlockId) {
        return choseLuckyPlatform(ourBlockId);
    }

    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(List<ThirdPartyBlockInfo.PrioritBlockConfig> configs) {
        return chosePrioritBlockConfig(null, configs);
    }

    /**
     * Collects the priority and weighted platforms of every block, each platform name once, for
     * the preload lists.
     */
    public synchronized void getThirdPartyList() {
        List<ThirdPartyBlockInfo.PrioritBlockConfig> priorit = new ArrayList<>();
        List<ThirdPartyBlockInfo.BlockConfig> normal = new ArrayList<>();
        List<String> prioritNames = new ArrayList<>();
        List<String> normalNames = new ArrayList<>();
        for (ThirdPartyBlockInfo info : getThirdPartyBlockInfos().values()) {
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                if (!prioritNames.contains(config.getThirdPartyName())) {
                    prioritNames.add(config.getThirdPartyName());
                    priorit.add(config);
                }
            }
            for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                if (!normalNames.contains(config.getThirdPartyName())) {
                    normalNames.add(config.getThirdPartyName());
                    normal.add(config);
                }
            }
        }
        mPrioritList = priorit;
        mPlatformList = normal;
    }

    /**
     * Priority platforms under their limit with no video loaded.
     */
    public synchronized List<ThirdPartyBlockInfo.PrioritBlockConfig> getNotReadyPriorit() {
        List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
        for (ThirdPartyBlockInfo.PrioritBlockConfig config : mPrioritList) {
            if (!isPlatformReady(null, config.getThirdPartyName()) && prioritAvailable(config)) {
                list.add(config);
            }
        }
        return list;
    }

    /**
     * Weighted platforms under their limit with no video loaded.
     */
    public synchronized List<ThirdPartyBlockInfo.BlockConfig> getNotReadyPlatformNew() {
        List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();
        for (ThirdPartyBlockInfo.BlockConfig config : mPlatformList) {
            if (!isPlatformReady(null, config.getThirdPartyName()) && normalAvailable(config)) {
                list.add(config);
            }
        }
        return list;
    }

    /**
     * Names of the configured platforms that have a video loaded, comma-separated.
     */
    public synchronized String getReadyPlatforms() {
        List<String> names = new ArrayList<>();
        for (ThirdPartyBlockInfo.PrioritBlockConfig config : mPrioritList) {
            addReady(names, null, config.getThirdPartyName());
        }
        for (ThirdPartyBlockInfo.BlockConfig config : mPlatformList) {
            addReady(names, null, config.getThirdPartyName());
        }
        return TextUtils.join(",", names);
    }
}
