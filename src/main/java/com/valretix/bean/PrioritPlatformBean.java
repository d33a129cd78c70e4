package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * The priority platforms of one of our blocks that still need a preload.
 */
public class PrioritPlatformBean {

    private final String ourBlockId;
    private final List<ThirdPartyBlockInfo.PrioritBlockConfig> list;

    public PrioritPlatformBean(String ourBlockId, List<ThirdPartyBlockInfo.PrioritBlockConfig> list) {
        this.ourBlockId = ourBlockId;
        this.list = list;
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getList() {
        return list;
    }
}
