/*
 * Holds one third-party platform's name, app key and app secret, read from and written to JSON
 * under keys prefixed thirdParty. decode and encode share the same three private key constants, so
 * an encoded object decodes back to the same values. KEY_INFO names the enclosing entry; no method
 * here reads or writes it.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyAppInfo extends BaseModel {
    public static final String KEY_INFO = "thirdPartyAppInfo";

    private static final String KEY_APPKEY = "thirdPartyAppkey";
    private static final String KEY_SECRET = "thirdPartyAppsecret";
    private static final String KEY_NAME = "thirdPartyName";


    private String thirdPartyAppkey;
    private String thirdPartyAppsecret;
    private String thirdPartyName;

    public ThirdPartyAppInfo() {
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public void setThirdPartyAppkey(String thirdPartyAppkey) {
        this.thirdPartyAppkey = thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    public void setThirdPartyAppsecret(String thirdPartyAppsecret) {
        this.thirdPartyAppsecret = thirdPartyAppsecret;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public void setThirdPartyName(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }

    @Override
    public void decode(JSONObject data) {
        // Null input leaves all three fields as they were; missing keys become empty strings
        // through optString.
        if (data != null) {
            thirdPartyName = data.optString(KEY_NAME);
            thirdPartyAppkey = data.optString(KEY_APPKEY);
            thirdPartyAppsecret = data.optString(KEY_SECRET);
        }
    }

    @Override
    public JSONObject encode(Object data) {
        // put with a null value removes the key instead of storing null, so fields never set are
        // absent from the output rather than written as null.
        JSONObject encodeData = null;
        try {
            encodeData = new JSONObject();
            encodeData.put(KEY_NAME, thirdPartyName);
            encodeData.put(KEY_APPKEY, thirdPartyAppkey);
            encodeData.put(KEY_SECRET, thirdPartyAppsecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    @Override
    public String toString() {
        return "ThirdPartyInfo{" +
                "appkey='" + thirdPartyAppkey + '\'' +
                ", appsecret='" + thirdPartyAppsecret + '\'' +
                ", name='" + thirdPartyName + '\'' +
                '}';
    }
}
