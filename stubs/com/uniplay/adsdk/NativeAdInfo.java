// Stand-in for the Uniplay ad SDK's native ad data (com.uniplay.adsdk.NativeAdInfo): the served ad and its index in
// the SDK's list of loaded ads.
package com.uniplay.adsdk;

import org.json.JSONObject;

public class NativeAdInfo {
    private final JSONObject ad;
    private final int index;

    NativeAdInfo(JSONObject ad, int index) {
        this.ad = ad;
        this.index = index;
    }

    public String getTitle() {
        return ad.optString("title");
    }

    public String getDesc() {
        return ad.optString("desc");
    }

    public String getIcon_url() {
        return ad.optString("iconUrl");
    }

    public String getImage_url() {
        return ad.optString("imgUrl");
    }

    public int getIndex() {
        return index;
    }
}
