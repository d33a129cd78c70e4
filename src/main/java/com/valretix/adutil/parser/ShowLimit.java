/*
 * Tracks one block's impression count together with a stored time value, and converts the three to
 * and from JSON under fixed keys. The JSONObject constructor runs decode directly, so building
 * from JSON fills every field at once.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLimit extends BaseModel {
    /**
     * 广告位ID
     */
    public static final String KEY_BLOCKID = "blockId";
    /**
     * 已经进行有效曝光的次数
     */
    public static final String KEY_IMPRESSION = "impression";
    /**
     * flush Impression的时刻
     */
    private final static String KEY_ZERO_POINT = "zero_point";


    private String blockId;
    private int impression;
    /**
     * Stored under the zero_point key, which is private, unlike the other two keys.
     */
    private long dayZeroPoint;

    public ShowLimit() {
    }

    public ShowLimit(JSONObject data) {
        // data must be non-null: decode calls optString on it without a check, so a null argument
        // throws NullPointerException.
        decode(data);
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public int getImpression() {
        return impression;
    }

    public void setImpression(int impression) {
        this.impression = impression;
    }

    public long getDayZeroPoint() {
        return dayZeroPoint;
    }

    public void setDayZeroPoint(long dayZeroPoint) {
        this.dayZeroPoint = dayZeroPoint;
    }

    @Override
    public void decode(JSONObject data) {
        // A missing key yields "" for blockId and 0 for impression and dayZeroPoint, so a partial
        // record starts its count at zero.
        blockId = data.optString(KEY_BLOCKID);
        impression = data.optInt(KEY_IMPRESSION);
        dayZeroPoint = data.optLong(KEY_ZERO_POINT);
    }

    @Override
    public JSONObject encode(Object data) {
        JSONObject encodeData = new JSONObject();
        try {
            encodeData.put(KEY_BLOCKID, blockId);
            encodeData.put(KEY_IMPRESSION, impression);
            encodeData.put(KEY_ZERO_POINT, dayZeroPoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    @Override
    public String toString() {
        return "ShowLimit{" +
                "blockId='" + blockId + '\'' +
                ", impression=" + impression +
                ", dayZeroPoint=" + dayZeroPoint +
                '}';
    }
}
