/*
 * Holds one ad block's settings and converts them to and from a JSON object: decode reads the
 * block id, name, rate and show limit by key, and encode writes the same four keys back. Both
 * directions share the four private key constants, so renaming one changes reading and writing
 * together.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBlockInfo extends BaseModel {

    /**
     * Public key for the list of blocks; no method in this class reads or writes it.
     */
    public static final String KEY_APP_BLOCK_LIST = "appBlockIdList";


    private static final String KEY_BLOCK_ID = "blockId";
    private static final String KEY_BLOCK_ID_NAME = "blockIdName";
    private static final String KEY_RATE = "rate";
    private static final String KEY_SHOW_LIMIT = "showLimit";
    /*
    * 我们定义广告位ID
    */
    private String ourBlockId;
    /*
    * 广告位名称
    */
    private String blockIdName;
    /*
    * 频控比例
    */
    private double rate;
    /*
    * 广告展示限制
    */
    private String showLimit;


    public AppBlockInfo() {
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    /**
     * getName and setName read and write blockIdName, the value stored under the blockIdName key.
     */
    public String getName() {
        return blockIdName;
    }

    public void setName(String name) {
        this.blockIdName = name;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getShowLimit() {
        return showLimit;
    }

    public void setShowLimit(String showLimit) {
        this.showLimit = showLimit;
    }

    @Override
    public void decode(JSONObject data) {
        // A null object leaves every field as it was; optString turns a missing key into an empty
        // string rather than null.
        if (data != null) {
            ourBlockId = data.optString(KEY_BLOCK_ID);
            blockIdName = data.optString(KEY_BLOCK_ID_NAME);
            try {
                // optString accepts the rate as a number or a string, e.g. 0.5 or "0.5" both give
                // 0.5; a missing key yields "", which throws NumberFormatException, so the catch
                // leaves rate at its previous value (0.0 on a fresh object).
                rate = Double.valueOf(data.optString(KEY_RATE));
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
            showLimit = data.optString(KEY_SHOW_LIMIT);
        }
    }

    @Override
    public JSONObject encode(Object data) {
        JSONObject encodeData = null;
        try {
            encodeData = new JSONObject();
            encodeData.put(KEY_BLOCK_ID, ourBlockId);
            encodeData.put(KEY_BLOCK_ID_NAME, blockIdName);
            // If rate is NaN or infinite (Double.valueOf accepts "NaN"), put throws JSONException,
            // the catch logs it, and the returned object holds only blockId and blockIdName,
            // lacking rate and showLimit.
            encodeData.put(KEY_RATE, rate);
            encodeData.put(KEY_SHOW_LIMIT, showLimit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    @Override
    public String toString() {
        return "AppBlockInfo{" +
                "id='" + ourBlockId + '\'' +
                ", name='" + blockIdName + '\'' +
                ", rate=" + rate +
                ", showLimit=" + showLimit +
                '}';
    }
}
