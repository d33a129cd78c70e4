package com.zenrimex.android.sdk.ads.self.entity;

import java.io.Serializable;

/**
 * 一次广告请求的返回：响应信息和其中的一个出价（{@link Bid}）
 */
public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String requestId;
    private String responseId;
    private String reportExtra;
    private String trackingData;
    private String appId;
    private int status;
    private Bid bid;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getReportExtra() {
        return reportExtra;
    }

    public void setReportExtra(String reportExtra) {
        this.reportExtra = reportExtra;
    }

    public String getTrackingData() {
        return trackingData;
    }

    public void setTrackingData(String trackingData) {
        this.trackingData = trackingData;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @param status 1: 已请求到
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public Bid getBid() {
        return bid;
    }

    public void setBid(Bid bid) {
        this.bid = bid;
    }

    public static class Bid implements Serializable {
        private static final long serialVersionUID = 1L;

        private String bidId;
        private String impressionId;
        private String campaignId;
        private String creativeId;
        private String mediaUrl;
        private String mediaPath;
        private String imageUrl;
        private int duration;
        private String rewardCt;
        private String rewardName;
        private long sleepSeconds;

        public String getBidId() {
            return bidId;
        }

        public void setBidId(String bidId) {
            this.bidId = bidId;
        }

        public String getImpressionId() {
            return impressionId;
        }

        public void setImpressionId(String impressionId) {
            this.impressionId = impressionId;
        }

        public String getCampaignId() {
            return campaignId;
        }

        public void setCampaignId(String campaignId) {
            this.campaignId = campaignId;
        }

        public String getCreativeId() {
            return creativeId;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public void setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }

        /**
         * @return 视频下载到本地后的路径
         */
        public String getMediaPath() {
            return mediaPath;
        }

        public void setMediaPath(String mediaPath) {
            this.mediaPath = mediaPath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * @return 视频时长（秒），播完发奖励
         */
        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getRewardCt() {
            return rewardCt;
        }

        public void setRewardCt(String rewardCt) {
            this.rewardCt = rewardCt;
        }

        public String getRewardName() {
            return rewardName;
        }

        public void setRewardName(String rewardName) {
            this.rewardName = rewardName;
        }

        /**
         * @return 达到请求上限（1007）时的睡眠时间（秒）
         */
        public long getSleepSeconds() {
            return sleepSeconds;
        }

        public void setSleepSeconds(long sleepSeconds) {
            this.sleepSeconds = sleepSeconds;
        }
    }
}
