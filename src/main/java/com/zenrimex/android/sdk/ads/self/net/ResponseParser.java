package com.zenrimex.android.sdk.ads.self.net;

import com.zenrimex.android.sdk.ads.self.config.AdServer;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseParser {
    private ResponseParser() {
    }

    /**
     * @return 第一个 seatbid 的第一个 bid，没有时为 null；素材地址相对广告服务器
     */
    public static AdInfo parse(JSONObject response) {
        JSONArray seatBids = response.optJSONArray("seatbid");
        JSONObject seatBid = seatBids == null ? null : seatBids.optJSONObject(0);
        JSONArray bids = seatBid == null ? null : seatBid.optJSONArray("bid");
        JSONObject b = bids == null ? null : bids.optJSONObject(0);
        if (b == null) {
            return null;
        }
        AdInfo.Bid bid = new AdInfo.Bid();
        bid.setBidId(b.optString("id"));
        bid.setImpressionId(b.optString("impid"));
        bid.setCampaignId(b.optString("cid"));
        bid.setCreativeId(b.optString("crid"));
        bid.setMediaUrl(url(b, "mediaUrl"));
        bid.setImageUrl(url(b, "imageUrl"));
        bid.setDuration(b.optInt("duration"));
        bid.setRewardCt(b.optString("rewardCt"));
        bid.setRewardName(b.optString("rewardName"));
        bid.setSleepSeconds(b.optLong("sleepSeconds"));

        AdInfo info = new AdInfo();
        info.setRequestId(response.optString("id"));
        info.setResponseId(response.optString("bidid"));
        info.setReportExtra(response.optString("ext"));
        info.setTrackingData(response.optString("tracking"));
        info.setBid(bid);
        return info;
    }

    private static String url(JSONObject bid, String key) {
        String url = bid.optString(key);
        return url.length() == 0 ? url : AdServer.resolve(url);
    }
}
