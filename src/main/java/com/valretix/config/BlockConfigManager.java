package com.valretix.config;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.bean.NormalPlatformBean;
import com.valretix.bean.PrioritPlatformBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A config whose platforms load per block (interstitial, native): the preload lists are kept per
 * block.
 */
abstract class BlockConfigManager extends MediationConfigManager {

    /**
     * Per block, the priority platforms still under their limit that have no ad loaded.
     */
    public List<PrioritPlatformBean> getNotReadyPriorit() {
        List<PrioritPlatformBean> beans = new ArrayList<>();
        for (ThirdPartyBlockInfo info : getThirdPartyBlockInfos().values()) {
            List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                if (!isPlatformReady(info.getBlockId(), config.getThirdPartyName()) && prioritAvailable(config)) {
                    list.add(config);
                }
            }
            if (!list.isEmpty()) {
                beans.add(new PrioritPlatformBean(info.getBlockId(), list));
            }
        }
        return beans;
    }

    /**
     * Per block, the weighted platforms still under their limit that have no ad loaded.
     */
    public List<NormalPlatformBean> getNotReadyNormal() {
        List<NormalPlatformBean> beans = new ArrayList<>();
        for (ThirdPartyBlockInfo info : getThirdPartyBlockInfos().values()) {
            List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();
            for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                if (!isPlatformReady(info.getBlockId(), config.getThirdPartyName()) && normalAvailable(config)) {
                    list.add(config);
                }
            }
            if (!list.isEmpty()) {
                beans.add(new NormalPlatformBean(info.getBlockId(), list));
            }
        }
        return beans;
    }
}
