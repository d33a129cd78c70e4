/*
 * Abstract base for the per-type configuration holders that AdConfigAnalysis creates and fills; it
 * redeclares the ConfigInterface setters and getters as abstract so each subclass supplies its own
 * storage. The setters take lists while the getters return maps keyed by String, so a subclass
 * must build those maps from what it was given.
 */
package com.valretix.config;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.inteface.ConfigInterface;

import java.util.List;
import java.util.Map;

/**
 * 广告配置消费者，从中获取配置。聚合和自营都能使用到。
 */
public abstract class ConfigProcessor implements ConfigInterface {

    @Override
    public abstract void setGlobalConfig(GlobalConfig globalConfig);

    @Override
    public abstract void setAppBlockInfos(List<AppBlockInfo> appBlockInfos);

    @Override
    public abstract void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos);

    @Override
    public abstract void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos);

    @Override
    public abstract void setServerInfo(ServerInfo serverInfo);

    /**
     * The non-aggregation path calls only this setter; the aggregation path calls the five setters
     * above and not this one.
     */
    @Override
    public abstract void setAdData(AdData adData);

    @Override
    public abstract GlobalConfig getGlobalConfig();

    @Override
    public abstract Map<String, AppBlockInfo> getAppBlockInfo();

    @Override
    public abstract Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    @Override
    public abstract Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();

    @Override
    public abstract ServerInfo getServerInfo();

    @Override
    public abstract AdData getAdData();

}
