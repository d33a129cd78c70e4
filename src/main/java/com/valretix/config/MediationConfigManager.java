package com.valretix.config;

import android.text.TextUtils;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.PrefUtil;
import com.valretix.helper.ShowLimitHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The config of one ad type and the mediation rules on it. Blocks and platforms are kept in maps
 * (our block id, platform name) that are never null. A block shows when its rate draw passes and
 * it is under its daily show limit; then a ready priority platform under its own limit goes
 * first, else a ready platform is drawn by weight.
 */
abstract class MediationConfigManager extends ConfigProcessor {

    private static final Random RANDOM = new Random();

    private GlobalConfig mGlobalConfig;
    private ServerInfo mServerInfo;
    private AdData mAdData;
    private Map<String, AppBlockInfo> mAppBlockInfos = Collections.emptyMap();
    private Map<String, ThirdPartyAppInfo> mThirdPartyAppInfos = Collections.emptyMap();
    private Map<String, ThirdPartyBlockInfo> mThirdPartyBlockInfos = Collections.emptyMap();

    /**
     * The preference key the ad class reads the global config from.
     */
    abstract String globalConfigKey();

    /**
     * Prefix of the daily show counters of a platform ("interstitial", "video", "native").
     */
    abstract String counterPrefix();

    /**
     * Whether the platform has an ad loaded for our block.
     */
    abstract boolean isPlatformReady(String ourBlockId, String platformName);

    @Override
    public synchronized void setGlobalConfig(GlobalConfig globalConfig) {
        mGlobalConfig = globalConfig;
        if (globalConfig != null) {
            PrefUtil.putString(globalConfigKey(), globalConfig.encode(null).toString());
        }
    }

    @Override
    public synchronized GlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    @Override
    public synchronized void setServerInfo(ServerInfo serverInfo) {
        mServerInfo = serverInfo;
    }

    @Override
    public synchronized ServerInfo getServerInfo() {
        return mServerInfo;
    }

    @Override
    public synchronized void setAdData(AdData adData) {
        mAdData = adData;
    }

    @Override
    public synchronized AdData getAdData() {
        return mAdData;
    }

    @Override
    public synchronized void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        Map<String, AppBlockInfo> map = new LinkedHashMap<>();
        if (appBlockInfos != null) {
            for (AppBlockInfo info : appBlockInfos) {
                map.put(info.getOurBlockId(), info);
            }
        }
        mAppBlockInfos = map;
    }

    @Override
    public synchronized Map<String, AppBlockInfo> getAppBlockInfo() {
        return mAppBlockInfos;
    }

    @Override
    public synchronized void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        Map<String, ThirdPartyAppInfo> map = new LinkedHashMap<>();
        if (thirdPartyAppInfos != null) {
            for (ThirdPartyAppInfo info : thirdPartyAppInfos) {
                map.put(info.getThirdPartyName(), info);
            }
        }
        mThirdPartyAppInfos = map;
    }

    @Override
    public synchronized Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return mThirdPartyAppInfos;
    }

    @Override
    public synchronized void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        Map<String, ThirdPartyBlockInfo> map = new LinkedHashMap<>();
        if (thirdPartyBlockInfos != null) {
            for (ThirdPartyBlockInfo info : thirdPartyBlockInfos) {
                map.put(info.getBlockId(), info);
            }
        }
        mThirdPartyBlockInfos = map;
    }

    @Override
    public synchronized Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return mThirdPartyBlockInfos;
    }

    /**
     * The block's rate is the share of checks it passes: 1 always, 0 never. An unknown block
     * never passes.
     */
    public boolean judgeBlockIsAllow(String ourBlockId) {
        AppBlockInfo info = getAppBlockInfo().get(ourBlockId);
        return info != null && RANDOM.nextDouble() < info.getRate();
    }

    /**
     * True while the block's shows today are under its showLimit; a limit that is missing, not a
     * number or 0 means no limit. An unknown block is refused.
     */
    public boolean impressionLimit(String ourBlockId) {
        AppBlockInfo info = getAppBlockInfo().get(ourBlockId);
        if (info == null) {
            return false;
        }
        return underLimit(ourBlockId, parseLimit(info.getShowLimit()));
    }

    private static int parseLimit(String limit) {
        try {
            return TextUtils.isEmpty(limit) ? 0 : Integer.parseInt(limit.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean underLimit(String counterKey, int limit) {
        return limit <= 0 || ShowLimitHelper.syncShowLimit(counterKey).getImpression() < limit;
    }

    boolean prioritAvailable(ThirdPartyBlockInfo.PrioritBlockConfig config) {
        return underLimit(counterPrefix() + config.getThirdPartyName() + "priorit", config.getShowLimit());
    }

    boolean normalAvailable(ThirdPartyBlockInfo.BlockConfig config) {
        return config.getRate() > 0 && underLimit(counterPrefix() + config.getThirdPartyName(), config.getShowLimit());
    }

    /**
     * The first priority config, in list order, whose platform is ready for the block and under
     * its priority show limit; null when none is.
     */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(String ourBlockId,
            List<ThirdPartyBlockInfo.PrioritBlockConfig> configs) {
        if (configs == null) {
            return null;
        }
        for (ThirdPartyBlockInfo.PrioritBlockConfig config : configs) {
            if (config != null && isPlatformReady(ourBlockId, config.getThirdPartyName()) && prioritAvailable(config)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Draws one of the block's weighted platforms that is ready and under its limit, with
     * chances in proportion to their rates; null when none is.
     */
    public ThirdPartyAppInfo choseLuckyPlatform(String ourBlockId) {
        List<ThirdPartyBlockInfo.BlockConfig> candidates = new ArrayList<>();
        double total = 0;
        for (ThirdPartyBlockInfo.BlockConfig config : configsOf(ourBlockId)) {
            if (isPlatformReady(ourBlockId, config.getThirdPartyName()) && normalAvailable(config)) {
                candidates.add(config);
                total += config.getRate();
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        double draw = RANDOM.nextDouble() * total;
        ThirdPartyBlockInfo.BlockConfig chosen = candidates.get(candidates.size() - 1);
        for (ThirdPartyBlockInfo.BlockConfig config : candidates) {
            draw -= config.getRate();
            if (draw < 0) {
                chosen = config;
                break;
            }
        }
        return getThirdPartyAppInfo().get(chosen.getThirdPartyName());
    }

    /**
     * True when the block has a priority platform to show or a weighted one ready.
     */
    public boolean getCacheReady(String ourBlockId) {
        ThirdPartyBlockInfo info = getThirdPartyBlockInfos().get(ourBlockId);
        if (info == null) {
            return false;
        }
        if (chosePrioritBlockConfig(ourBlockId, info.getPrioritConfig()) != null) {
            return true;
        }
        for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
            if (isPlatformReady(ourBlockId, config.getThirdPartyName()) && normalAvailable(config)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names of the block's platforms that are ready, comma-separated.
     */
    public String getReadyPlatforms(String ourBlockId) {
        List<String> names = new ArrayList<>();
        ThirdPartyBlockInfo info = getThirdPartyBlockInfos().get(ourBlockId);
        if (info != null) {
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : info.getPrioritConfig()) {
                addReady(names, ourBlockId, config.getThirdPartyName());
            }
            for (ThirdPartyBlockInfo.BlockConfig config : info.getConfigs()) {
                addReady(names, ourBlockId, config.getThirdPartyName());
            }
        }
        return TextUtils.join(",", names);
    }

    protected void addReady(List<String> names, String ourBlockId, String name) {
        if (!names.contains(name) && isPlatformReady(ourBlockId, name)) {
            names.add(name);
        }
    }

    private List<ThirdPartyBlockInfo.BlockConfig> configsOf(String ourBlockId) {
        ThirdPartyBlockInfo info = getThirdPartyBlockInfos().get(ourBlockId);
        return info == null ? Collections.<ThirdPartyBlockInfo.BlockConfig>emptyList() : info.getConfigs();
    }
}
