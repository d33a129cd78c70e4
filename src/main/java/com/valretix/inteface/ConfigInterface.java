/*
 * Contract for a holder of ad configuration: global settings, server info, ad data, and per-app
 * and per-block third-party info. Reads and writes are paired per item.
 */
package com.valretix.inteface;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;
import java.util.Map;

public interface ConfigInterface {
    GlobalConfig getGlobalConfig();

    ServerInfo getServerInfo();

    Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos();

    Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo();

    Map<String, AppBlockInfo> getAppBlockInfo();

    AdData getAdData();

    void setServerInfo(ServerInfo serverInfo);

    void setGlobalConfig(GlobalConfig globalConfig);

    void setAdData(AdData adData);

    /**
     * These setters take lists, while the matching getters return String-keyed maps, so an
     * implementation has to index the lists; the key is not fixed here.
     */
    void setAppBlockInfos(List<AppBlockInfo> appBlockInfos);

    void setThirdPartyAppInfos(List<ThirdPartyAppInfo> appInfoMap);

    void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> blockInfoMap);

}
