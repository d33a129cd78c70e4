package com.dorrarex.SDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * The preload list request: the ads already ready on the device go with it, so the server can
 * evict or update them.
 */
class PreloadListRequest extends BaseRequest {
    private final PrefsStore prefs;
    private final List<AdItem> readyAds;
    private final boolean hasHighAdRow;
    private final int prefetchCount;

    PreloadListRequest(PrefsStore prefs, List<AdItem> readyAds, boolean hasHighAdRow, int prefetchCount) {
        this.prefs = prefs;
        this.readyAds = readyAds;
        this.hasHighAdRow = hasHighAdRow;
        this.prefetchCount = prefetchCount;
    }

    @Override
    public JSONObject buildRequest(ApiClient client, ApiCallback callback) {
        JSONObject params = client.buildCommonParams();
        try {
            JSONObject request = new JSONObject();
            request.put("requestID", AdUtils2.createIdFromDate(new Date()));
            request.put("UDID", prefs.getUDID());
            JSONArray ready = new JSONArray();
            for (AdItem ad : readyAds) {
                ready.put(new JSONObject().put("campaignID", ad.getCampaignId())
                        .put("creativeID", ad.getCreativeId()).put("playCount", ad.getPlayCount()));
            }
            request.put("readyCampaigns", ready);
            request.put("hasHighAdRow", hasHighAdRow);
            request.put("prefetchCount", prefetchCount);
            params.put("request", request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
