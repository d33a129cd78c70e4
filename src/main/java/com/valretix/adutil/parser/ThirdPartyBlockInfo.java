package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party platforms behind one of our blocks, read from one entry of the list under
 * KEY_THIRD_BLOCK_LIST: weighted configs, and priority configs tried first in list order.
 */
public class ThirdPartyBlockInfo extends BaseModel {

    public static final String KEY_THIRD_BLOCK_LIST = "thirdBlockList";

    private static final String KEY_BLOCK_ID = "blockId";
    private static final String KEY_BLOCK_ID_NAME = "blockIdName";
    private static final String KEY_CONFIGS = "configs";
    private static final String KEY_PRIORIT_CONFIG = "prioritConfig";
    private static final String KEY_THIRD_PARTY_NAME = "thirdPartyName";
    private static final String KEY_THIRD_PARTY_BLOCK_ID = "thirdPartyBlockId";
    private static final String KEY_RATE = "rate";
    private static final String KEY_SHOW_LIMIT = "showLimit";

    private String blockId;
    private String blockIdName;
    private List<BlockConfig> configs = new ArrayList<>();
    private List<PrioritBlockConfig> prioritConfig = new ArrayList<>();

    public ThirdPartyBlockInfo() {
    }

    /**
     * Our block id.
     */
    public String getBlockId() {
        return blockId;
    }

    public String getBlockIdName() {
        return blockIdName;
    }

    /**
     * Never null.
     */
    public List<BlockConfig> getConfigs() {
        return configs;
    }

    /**
     * Never null.
     */
    public List<PrioritBlockConfig> getPrioritConfig() {
        return prioritConfig;
    }

    @Override
    public void decode(JSONObject data) {
        if (data == null) {
            return;
        }
        blockId = data.optString(KEY_BLOCK_ID);
        blockIdName = data.optString(KEY_BLOCK_ID_NAME);
        configs = new ArrayList<>();
        JSONArray array = data.optJSONArray(KEY_CONFIGS);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                configs.add(new BlockConfig(item.optString(KEY_THIRD_PARTY_NAME),
                        item.optString(KEY_THIRD_PARTY_BLOCK_ID), item.optDouble(KEY_RATE, 0),
                        item.optInt(KEY_SHOW_LIMIT)));
            }
        }
        prioritConfig = new ArrayList<>();
        array = data.optJSONArray(KEY_PRIORIT_CONFIG);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                prioritConfig.add(new PrioritBlockConfig(item.optString(KEY_THIRD_PARTY_NAME),
                        item.optString(KEY_THIRD_PARTY_BLOCK_ID), item.optInt(KEY_SHOW_LIMIT)));
            }
        }
    }

    @Override
    public JSONObject encode(Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_BLOCK_ID, blockId);
            json.put(KEY_BLOCK_ID_NAME, blockIdName);
            JSONArray array = new JSONArray();
            for (BlockConfig config : configs) {
                array.put(new JSONObject().put(KEY_THIRD_PARTY_NAME, config.getThirdPartyName())
                        .put(KEY_THIRD_PARTY_BLOCK_ID, config.getThirdBlockId())
                        .put(KEY_RATE, config.getRate())
                        .put(KEY_SHOW_LIMIT, config.getShowLimit()));
            }
            json.put(KEY_CONFIGS, array);
            array = new JSONArray();
            for (PrioritBlockConfig config : prioritConfig) {
                array.put(new JSONObject().put(KEY_THIRD_PARTY_NAME, config.getThirdPartyName())
                        .put(KEY_THIRD_PARTY_BLOCK_ID, config.getThirdPartyBlockId())
                        .put(KEY_SHOW_LIMIT, config.getShowLimit()));
            }
            json.put(KEY_PRIORIT_CONFIG, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "ThirdPartyBlockInfo{blockId='" + blockId + "', configs=" + configs.size()
                + ", prioritConfig=" + prioritConfig.size() + '}';
    }

    /**
     * A platform in the weighted pick. rate is its weight; showLimit its daily shows, 0 for no
     * limit.
     */
    public static class BlockConfig {
        private final String thirdPartyName;
        private final String thirdBlockId;
        private final double rate;
        private final int showLimit;

        public BlockConfig(String thirdPartyName, String thirdBlockId, double rate, int showLimit) {
            this.thirdPartyName = thirdPartyName;
            this.thirdBlockId = thirdBlockId;
            this.rate = rate;
            this.showLimit = showLimit;
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public double getRate() {
            return rate;
        }

        public int getShowLimit() {
            return showLimit;
        }
    }

    /**
     * A platform shown before the weighted pick while it is ready and under showLimit priority
     * shows today (0 for no limit).
     */
    public static class PrioritBlockConfig {
        private final String thirdPartyName;
        private final String thirdPartyBlockId;
        private final int showLimit;

        public PrioritBlockConfig(String thirdPartyName, String thirdPartyBlockId, int showLimit) {
            this.thirdPartyName = thirdPartyName;
            this.thirdPartyBlockId = thirdPartyBlockId;
            this.showLimit = showLimit;
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getShowLimit() {
            return showLimit;
        }
    }
}
