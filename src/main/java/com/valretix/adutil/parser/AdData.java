package com.valretix.adutil.parser;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A self-run (DSP) ad answer: the bid, and per bidding DSP its ads (configList, then backupList).
 * Each AdInfo carries copies of the bid fields it came with (the "p" fields).
 */
public class AdData extends BaseModel implements Cloneable {

    private static final String KEY_BLOCK_ID = "blockId";
    private static final String KEY_AD_TYPE = "adType";

    private String bidId;
    private String blockId;
    private int adType;
    private List<AdInfo> adInfos = new ArrayList<>();

    public AdData() {
    }

    public String getBidId() {
        return bidId;
    }

    public String getBlockId() {
        return blockId;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Never null; empty when the answer held no ad.
     */
    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    @Override
    public void decode(JSONObject data) {
        adInfos = new ArrayList<>();
        if (data == null) {
            return;
        }
        bidId = data.optString(KEY_BID_ID);
        blockId = data.optString(KEY_BLOCK_ID);
        adType = data.optInt(KEY_AD_TYPE);
        JSONArray bidInfos = data.optJSONArray(KEY_BID_INFO);
        if (bidInfos == null) {
            return;
        }
        for (int i = 0; i < bidInfos.length(); i++) {
            JSONObject bidInfo = bidInfos.optJSONObject(i);
            if (bidInfo == null) {
                continue;
            }
            addAdInfos(bidInfo, bidInfo.optJSONArray(KEY_CONFIG_LIST));
            addAdInfos(bidInfo, bidInfo.optJSONArray(KEY_BACKUP_LIST));
        }
    }

    private void addAdInfos(JSONObject bidInfo, JSONArray list) {
        if (list == null) {
            return;
        }
        for (int j = 0; j < list.length(); j++) {
            JSONObject item = list.optJSONObject(j);
            if (item == null) {
                continue;
            }
            AdInfo adInfo = new AdInfo();
            adInfo.decode(item);
            adInfo.pAdType = adType;
            adInfo.pBidId = bidId;
            adInfo.pBlockId = blockId;
            adInfo.pDspId = bidInfo.optString(KEY_DSP_ID);
            adInfo.pOutBidId = bidInfo.optString(KEY_OUT_BID_ID);
            adInfos.add(adInfo);
        }
    }

    /**
     * One bidInfo entry per ad, each holding that ad in its configList, so the result decodes
     * back to the same ads with the same bid fields.
     */
    @Override
    public JSONObject encode(Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_BID_ID, bidId);
            json.put(KEY_BLOCK_ID, blockId);
            json.put(KEY_AD_TYPE, adType);
            JSONArray bidInfos = new JSONArray();
            for (AdInfo adInfo : adInfos) {
                JSONObject bidInfo = new JSONObject();
                bidInfo.put(KEY_DSP_ID, adInfo.pDspId);
                bidInfo.put(KEY_OUT_BID_ID, adInfo.pOutBidId);
                bidInfo.put(KEY_CONFIG_LIST, new JSONArray().put(adInfo.encodeAd()));
                bidInfos.put(bidInfo);
            }
            json.put(KEY_BID_INFO, bidInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A deep copy.
     */
    @Override
    public AdData clone() {
        AdData copy = new AdData();
        copy.decode(encode(null));
        for (int i = 0; i < adInfos.size() && i < copy.adInfos.size(); i++) {
            copy.adInfos.get(i).pUsedTime = adInfos.get(i).pUsedTime;
            copy.adInfos.get(i).pBlockId = adInfos.get(i).pBlockId;
            copy.adInfos.get(i).pBidId = adInfos.get(i).pBidId;
            copy.adInfos.get(i).pAdType = adInfos.get(i).pAdType;
        }
        return copy;
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    private static JSONArray toArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list) {
                array.put(s);
            }
        }
        return array;
    }

    /**
     * One ad. Parcelable (written as its JSON text) so it can travel in an Intent.
     */
    public static class AdInfo extends BaseModel implements Parcelable {

        private static final String KEY_BASIC_INFO = "basicInfo";
        private static final String KEY_EXTRA_INFO = "extraInfo";
        private static final String KEY_EVENT_TRAKING = "eventTraking";
        private static final String KEY_P_AD_TYPE = "pAdType";
        private static final String KEY_P_BID_ID = "pBidId";
        private static final String KEY_P_BLOCK_ID = "pBlockId";
        private static final String KEY_P_DSP_ID = "pDspId";
        private static final String KEY_P_OUT_BID_ID = "pOutBidId";
        private static final String KEY_P_USED_TIME = "pUsedTime";

        private BasicInfo basicInfo = new BasicInfo();
        private AdExtraInfo extraInfo = new AdExtraInfo();
        private EventTraking eventTraking = new EventTraking();
        private int pAdType;
        private String pBidId;
        private String pBlockId;
        private String pDspId;
        private String pOutBidId;
        private int pUsedTime;

        public AdInfo() {
        }

        public BasicInfo getBasicInfo() {
            return basicInfo;
        }

        public AdExtraInfo getExtraInfo() {
            return extraInfo;
        }

        public EventTraking getEventTraking() {
            return eventTraking;
        }

        public int getpAdType() {
            return pAdType;
        }

        public String getpBidId() {
            return pBidId;
        }

        public String getpBlockId() {
            return pBlockId;
        }

        public void setpBlockId(String pBlockId) {
            this.pBlockId = pBlockId;
        }

        public String getpDspId() {
            return pDspId;
        }

        public String getpOutBidId() {
            return pOutBidId;
        }

        /**
         * Seconds the ad was watched before it was skipped.
         */
        public int getpUsedTime() {
            return pUsedTime;
        }

        public void setpUsedTime(int pUsedTime) {
            this.pUsedTime = pUsedTime;
        }

        /**
         * Reads an ad; the "p" fields too when present (an encoded AdInfo).
         */
        @Override
        public void decode(JSONObject data) {
            if (data == null) {
                return;
            }
            basicInfo = new BasicInfo();
            basicInfo.decode(data.optJSONObject(KEY_BASIC_INFO));
            extraInfo = new AdExtraInfo();
            extraInfo.decode(data.optJSONObject(KEY_EXTRA_INFO));
            eventTraking = new EventTraking();
            eventTraking.decode(data.optJSONObject(KEY_EVENT_TRAKING));
            pAdType = data.optInt(KEY_P_AD_TYPE, pAdType);
            pBidId = data.optString(KEY_P_BID_ID, pBidId);
            pBlockId = data.optString(KEY_P_BLOCK_ID, pBlockId);
            pDspId = data.optString(KEY_P_DSP_ID, pDspId);
            pOutBidId = data.optString(KEY_P_OUT_BID_ID, pOutBidId);
            pUsedTime = data.optInt(KEY_P_USED_TIME, pUsedTime);
        }

        private JSONObject encodeAd() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_BASIC_INFO, basicInfo.encode(null));
            json.put(KEY_EXTRA_INFO, extraInfo.encode(null));
            json.put(KEY_EVENT_TRAKING, eventTraking.encode(null));
            return json;
        }

        @Override
        public JSONObject encode(Object data) {
            try {
                JSONObject json = encodeAd();
                json.put(KEY_P_AD_TYPE, pAdType);
                json.put(KEY_P_BID_ID, pBidId);
                json.put(KEY_P_BLOCK_ID, pBlockId);
                json.put(KEY_P_DSP_ID, pDspId);
                json.put(KEY_P_OUT_BID_ID, pOutBidId);
                json.put(KEY_P_USED_TIME, pUsedTime);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
                return new JSONObject();
            }
        }

        protected AdInfo(Parcel in) {
            try {
                decode(new JSONObject(in.readString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(encode(null).toString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
            @Override
            public AdInfo createFromParcel(Parcel source) {
                return new AdInfo(source);
            }

            @Override
            public AdInfo[] newArray(int size) {
                return new AdInfo[size];
            }
        };
    }

    /**
     * What the ad is and where a click leads. jumpType: 0 silent download, 3 download, 7 deep
     * link, others open targetUrl.
     */
    public static class BasicInfo extends BaseModel {
        private static final String KEY_AD_ID = "adId";
        private static final String KEY_AD_NAME = "adName";
        private static final String KEY_AD_DESC = "adDesc";
        private static final String KEY_ICON_URL = "iconUrl";
        private static final String KEY_TARGET_URL = "targetUrl";
        private static final String KEY_DEEP_LINK = "deepLink";
        private static final String KEY_PACKAGE_NAME = "packageName";
        private static final String KEY_JUMP_TYPE = "jumpType";
        private static final String KEY_ORIGINALITY_ID = "originalityId";
        private static final String KEY_PRICE = "price";
        private static final String KEY_CURRENCY = "currency";
        private static final String KEY_CHARGE_TYPE = "chargeType";

        private String adId;
        private String adName;
        private String adDesc;
        private String iconUrl;
        private String targetUrl;
        private String deepLink;
        private String packageName;
        private int jumpType;
        private String originalityId;
        private float price;
        private int currency;
        private int chargeType;

        public String getAdId() {
            return adId;
        }

        public String getAdName() {
            return adName;
        }

        public String getAdDesc() {
            return adDesc;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getOriginalityId() {
            return originalityId;
        }

        public float getPrice() {
            return price;
        }

        public int getCurrency() {
            return currency;
        }

        public int getChargeType() {
            return chargeType;
        }

        @Override
        public void decode(JSONObject data) {
            if (data == null) {
                return;
            }
            adId = data.optString(KEY_AD_ID);
            adName = data.optString(KEY_AD_NAME);
            adDesc = data.optString(KEY_AD_DESC);
            iconUrl = data.optString(KEY_ICON_URL);
            targetUrl = data.optString(KEY_TARGET_URL);
            deepLink = data.optString(KEY_DEEP_LINK);
            packageName = data.optString(KEY_PACKAGE_NAME);
            jumpType = data.optInt(KEY_JUMP_TYPE);
            originalityId = data.optString(KEY_ORIGINALITY_ID);
            price = (float) data.optDouble(KEY_PRICE, 0);
            currency = data.optInt(KEY_CURRENCY);
            chargeType = data.optInt(KEY_CHARGE_TYPE);
        }

        @Override
        public JSONObject encode(Object data) {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_AD_ID, adId);
                json.put(KEY_AD_NAME, adName);
                json.put(KEY_AD_DESC, adDesc);
                json.put(KEY_ICON_URL, iconUrl);
                json.put(KEY_TARGET_URL, targetUrl);
                json.put(KEY_DEEP_LINK, deepLink);
                json.put(KEY_PACKAGE_NAME, packageName);
                json.put(KEY_JUMP_TYPE, jumpType);
                json.put(KEY_ORIGINALITY_ID, originalityId);
                json.put(KEY_PRICE, (double) price);
                json.put(KEY_CURRENCY, currency);
                json.put(KEY_CHARGE_TYPE, chargeType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * How the ad is shown: its media, timings and buttons. Flags travel as 1 or 0.
     */
    public static class AdExtraInfo extends BaseModel {
        private static final String KEY_APP_NAME = "appName";
        private static final String KEY_HTML_URL = "htmlUrl";
        private static final String KEY_VIDEO_URL = "videoUrl";
        private static final String KEY_IMG_URLS = "imgUrls";
        private static final String KEY_BORDER = "border";
        private static final String KEY_SHOW_TIME = "showTime";
        private static final String KEY_CLOSE_DELAY_SHOW = "closeButtonDelayShow";
        private static final String KEY_CLOSE_DELAY_SHOW_TIMES = "closeButtonDelayShowTimes";
        private static final String KEY_SHOW_CLOSE = "showCloseButton";
        private static final String KEY_SHOW_DOWNLOAD = "showDownloadButton";
        private static final String KEY_SHOW_MUTE = "showMuteButton";
        private static final String KEY_SHOW_PROGRESS = "showProgressButton";
        private static final String KEY_ACTION_TEXT = "actionText";
        private static final String KEY_ORIGINALITY_DESC = "originalityDesc";
        private static final String KEY_SCORE = "score";

        private String appName;
        private String htmlUrl;
        private String videoUrl;
        private List<String> imgUrls = new ArrayList<>();
        private String border;
        private int showTime;
        private boolean closeButtonDelayShow;
        private int closeButtonDelayShowTimes;
        private boolean showCloseButton;
        private boolean showDownloadButton;
        private boolean showMuteButton;
        private boolean showProgressButton;
        private String actionText;
        private String originalityDesc;
        private int score;

        public String getAppName() {
            return appName;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        /**
         * An image url or a "#RRGGBB" colour drawn around the ad image.
         */
        public String getBorder() {
            return border;
        }

        /**
         * Seconds the ad is shown.
         */
        public int getShowTime() {
            return showTime;
        }

        public boolean isCloseButtonDelayShow() {
            return closeButtonDelayShow;
        }

        /**
         * Seconds before the close button appears.
         */
        public int getCloseButtonDelayShowTimes() {
            return closeButtonDelayShowTimes;
        }

        public boolean isShowCloseButton() {
            return showCloseButton;
        }

        public boolean isShowDownloadButton() {
            return showDownloadButton;
        }

        public boolean isShowMuteButton() {
            return showMuteButton;
        }

        public boolean isShowProgressButton() {
            return showProgressButton;
        }

        public String getActionText() {
            return actionText;
        }

        public String getOriginalityDesc() {
            return originalityDesc;
        }

        public int getScore() {
            return score;
        }

        @Override
        public void decode(JSONObject data) {
            if (data == null) {
                return;
            }
            appName = data.optString(KEY_APP_NAME);
            htmlUrl = data.optString(KEY_HTML_URL);
            videoUrl = data.optString(KEY_VIDEO_URL);
            imgUrls = toList(data.optJSONArray(KEY_IMG_URLS));
            border = data.optString(KEY_BORDER);
            showTime = data.optInt(KEY_SHOW_TIME);
            closeButtonDelayShow = data.optInt(KEY_CLOSE_DELAY_SHOW) == 1;
            closeButtonDelayShowTimes = data.optInt(KEY_CLOSE_DELAY_SHOW_TIMES);
            showCloseButton = data.optInt(KEY_SHOW_CLOSE) == 1;
            showDownloadButton = data.optInt(KEY_SHOW_DOWNLOAD) == 1;
            showMuteButton = data.optInt(KEY_SHOW_MUTE) == 1;
            showProgressButton = data.optInt(KEY_SHOW_PROGRESS) == 1;
            actionText = data.optString(KEY_ACTION_TEXT);
            originalityDesc = data.optString(KEY_ORIGINALITY_DESC);
            score = data.optInt(KEY_SCORE);
        }

        @Override
        public JSONObject encode(Object data) {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_APP_NAME, appName);
                json.put(KEY_HTML_URL, htmlUrl);
                json.put(KEY_VIDEO_URL, videoUrl);
                json.put(KEY_IMG_URLS, toArray(imgUrls));
                json.put(KEY_BORDER, border);
                json.put(KEY_SHOW_TIME, showTime);
                json.put(KEY_CLOSE_DELAY_SHOW, closeButtonDelayShow ? 1 : 0);
                json.put(KEY_CLOSE_DELAY_SHOW_TIMES, closeButtonDelayShowTimes);
                json.put(KEY_SHOW_CLOSE, showCloseButton ? 1 : 0);
                json.put(KEY_SHOW_DOWNLOAD, showDownloadButton ? 1 : 0);
                json.put(KEY_SHOW_MUTE, showMuteButton ? 1 : 0);
                json.put(KEY_SHOW_PROGRESS, showProgressButton ? 1 : 0);
                json.put(KEY_ACTION_TEXT, actionText);
                json.put(KEY_ORIGINALITY_DESC, originalityDesc);
                json.put(KEY_SCORE, score);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Tracking urls called on show, click, video end and html close.
     */
    public static class EventTraking extends BaseModel {
        private static final String KEY_CLICK = "reportDataClickUrls";
        private static final String KEY_SHOW = "reportDataShowUrls";
        private static final String KEY_VIDEO_END = "reportDataVideoEndUrls";
        private static final String KEY_HTML_CLOSE = "reportHtmlCloseUrls";

        private List<String> reportDataClickUrls = new ArrayList<>();
        private List<String> reportDataShowUrls = new ArrayList<>();
        private List<String> reportDataVideoEndUrls = new ArrayList<>();
        private List<String> reportHtmlClosetUrls = new ArrayList<>();

        public List<String> getReportDataClickUrls() {
            return reportDataClickUrls;
        }

        public void setReportDataClickUrls(List<String> urls) {
            reportDataClickUrls = urls;
        }

        public List<String> getReportDataShowUrls() {
            return reportDataShowUrls;
        }

        public void setReportDataShowUrls(List<String> urls) {
            reportDataShowUrls = urls;
        }

        public List<String> getReportDataVideoEndUrls() {
            return reportDataVideoEndUrls;
        }

        public void setReportDataVideoEndUrls(List<String> urls) {
            reportDataVideoEndUrls = urls;
        }

        public List<String> getReportHtmlClosetUrls() {
            return reportHtmlClosetUrls;
        }

        public void setReportHtmlClosetUrls(List<String> urls) {
            reportHtmlClosetUrls = urls;
        }

        @Override
        public void decode(JSONObject data) {
            if (data == null) {
                return;
            }
            reportDataClickUrls = toList(data.optJSONArray(KEY_CLICK));
            reportDataShowUrls = toList(data.optJSONArray(KEY_SHOW));
            reportDataVideoEndUrls = toList(data.optJSONArray(KEY_VIDEO_END));
            reportHtmlClosetUrls = toList(data.optJSONArray(KEY_HTML_CLOSE));
        }

        @Override
        public JSONObject encode(Object data) {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_CLICK, toArray(reportDataClickUrls));
                json.put(KEY_SHOW, toArray(reportDataShowUrls));
                json.put(KEY_VIDEO_END, toArray(reportDataVideoEndUrls));
                json.put(KEY_HTML_CLOSE, toArray(reportHtmlClosetUrls));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
