package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

/**
 * The weighted platforms of one of our blocks that still need a preload.
 */
public class NormalPlatformBean {

    private final String ourBlockId;
    private final List<ThirdPartyBlockInfo.BlockConfig> list;

    public NormalPlatformBean(String ourBlockId, List<ThirdPartyBlockInfo.BlockConfig> list) {
        this.ourBlockId = ourBlockId;
        this.list = list;
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public List<ThirdPartyBlockInfo.BlockConfig> getList() {
        return list;
    }
}
