package com.dorrarex.SDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The preload list request: the ads already ready on the device go with it, so the server can
 * evict or update them. The UDID is the one ApiClient reads from the same preferences.
 */
class PreloadListRequest extends BaseRequest {
    private final List<AdItem> readyAds;
    private final boolean hasHighAdRow;
    private final int prefetchCount;

    PreloadListRequest(PrefsStore prefs, List<AdItem> readyAds, boolean hasHighAdRow, int prefetchCount) {
        this.readyAds = readyAds;
        this.hasHighAdRow = hasHighAdRow;
        this.prefetchCount = prefetchCount;
    }

    @Override
    public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
        JSONObject request = new JSONObject();
        try {
            JSONArray ready = new JSONArray();
            for (AdItem ad : readyAds) {
                ready.put(new JSONObject().put("campaignID", ad.getCampaignId())
                        .put("creativeID", ad.getCreativeId()).put("playCount", ad.getPlayCount()));
            }
            request.put("readyCampaigns", ready);
            request.put("hasHighAdRow", hasHighAdRow);
            request.put("prefetchCount", prefetchCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return withRequest(client, request);
    }
}
