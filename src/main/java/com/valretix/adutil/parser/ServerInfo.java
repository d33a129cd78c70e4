/*
 * Holds server-side bid details decoded from JSON: a bid id, a user type and a config id. decode
 * reads the three keys and encode writes the same three, so values round-trip unchanged.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo extends BaseModel {
    /**
     * Hides BaseModel.KEY_BID_ID with the same string, so either name gives the same key.
     */
    public static final String KEY_BID_ID = "bidId";
    public static final String KEY_SERVER_INFO = "serverInfo";


    private static final String KEY_USER_TYPE = "userType";
    private static final String KEY_CONFIG_ID = "configId";


    private String bidId;
    private int userType;
    private String configId;

    public ServerInfo() {
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    @Override
    public void decode(JSONObject data) {
        // A null object leaves the fields as they were; missing keys give "" for the two ids and 0
        // for userType.
        if (data != null) {
            bidId = data.optString(KEY_BID_ID);
            userType = data.optInt(KEY_USER_TYPE);
            configId = data.optString(KEY_CONFIG_ID);
        }
    }

    @Override
    public JSONObject encode(Object data) {
        // The argument is ignored; each call builds a new object from the current fields.
        JSONObject encodeData = null;
        try {
            encodeData = new JSONObject();
            encodeData.put(KEY_BID_ID, bidId);
            encodeData.put(KEY_USER_TYPE, userType);
            encodeData.put(KEY_CONFIG_ID, configId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    @Override
    public String toString() {
        return "ServerInfo{" +
                "bidId='" + bidId + '\'' +
                ", userType=" + userType +
                ", configId='" + configId + '\'' +
                '}';
    }
}
