/*
 * Fires a tracking URL request and records its outcome locally. startTracking stores the track
 * type, ad source, unit id and extra info in fields, expands the URL with
 * AdUtils2.buildTrackingUrl, and sends it with a bodyless EmptyRequest. The callback from
 * createCallback copies those fields when it is built. On success or failure it inserts a
 * TrackingEvent2 whose result code depends on the track type, with ids taken from the current ad
 * item or the current ad depending on the ad source.
 */
package com.dorrarex.SDK;

import android.content.Context;

import org.json.JSONObject;

/**
 * 追踪链接上报
 */
public class TrackingHandler extends AdModule {

    /**
     * These fields hold the values of the last startTracking call for createCallback to copy.
     */
    int adSource;
    int trackType;
    String trackUrl;
    String adUnitId;
    String extraInfo;

    TrackingHandler(Dorrarex dorrarex){
        super(dorrarex);
    }

    private void setTrackType(int trackType){

        this.trackType = trackType;

    }

    protected void startTracking(String trackUrl, int trackType, String adUnitId, long timeStamp, String extraInfo, long duration, int adSource, String token, String version) {


        setTrackType(trackType);
        this.adSource = adSource;
        this.adUnitId = adUnitId;
        this.extraInfo = extraInfo;
        // Only the stored field becomes an empty string; buildTrackingUrl still receives the
        // original parameter, null included.
        if (extraInfo == null) {
            this.extraInfo = "";
        }
        EmptyRequest emptyRequest = new EmptyRequest();
        this.trackUrl = AdUtils2.buildTrackingUrl(trackUrl, adUnitId, timeStamp, extraInfo, duration, token, version);
        // The expanded URL is the target given to sendRequest, and EmptyRequest supplies no body.
        sendRequest(this.trackUrl, emptyRequest);

    }


    @Override
    public void initHandler(Context context) {
    }




    @Override
    public ApiCallback createCallback() {
        return new ApiCallback() {
            int resultCode;
            // The copies are taken when the callback object is created, so a later startTracking
            // that overwrites the fields does not change what this callback records.
            final int trackTypeSnapshot = trackType;
            final int adSourceSnapshot = adSource;
            final String adUnitIdSnapShot = adUnitId;
            final String trackUrlSnapShot = trackUrl;
            final String extraInfoSnapShot = extraInfo;

            @Override
            public void onSuccess(JSONObject result) {
                Logger.info("trackingiget", "success" + result);
                // Track type 1 records 302 on success and 303 on failure; any other type records
                // 300 and 301. Example: a type 1 request that fails stores 303.
                resultCode = trackTypeSnapshot == 1 ? 302 : 300;
                // Ad source 0 takes its ids from getCurrentAdItem, any other source from
                // getCurrentAd. Both are read when the response arrives, not when the request was
                // sent.
                if (adSourceSnapshot == 0) {
                    AdItem adItem = dorrarex.getCurrentAdItem();
                    TrackingEvent2 event = new TrackingEvent2(adItem.getCampaignId(), adItem.getCreativeId(), adUnitIdSnapShot, System.currentTimeMillis(), resultCode,
                            adSourceSnapshot, trackUrlSnapShot, extraInfoSnapShot);
                    DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event, new ResultCallback() {
                        @Override
                        public void onError(Error error) {
                            Logger.error("trackinginsert", "fail" + error.getMessage());
                        }

                        @Override
                        public void onSuccess(Object result) {
                            Logger.info("trackinginsert", "success" + result);

                        }
                    });
                } else {
                    AdItem item = dorrarex.getCurrentAd();
                    TrackingEvent2 event = new TrackingEvent2(item.getCampaignId(), item.getCreativeId(), adUnitIdSnapShot, System.currentTimeMillis(), resultCode,
                            adSourceSnapshot, trackUrlSnapShot, extraInfoSnapShot);

                    DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event, new ResultCallback() {
                        @Override
                        public void onError(Error error) {
                            Logger.error("trackinginsert", "fail" + error.getMessage());

                        }

                        @Override
                        public void onSuccess(Object result) {
                            Logger.info("trackinginsert", "success" + result);
                        }
                    });
                }
            }

            @Override
            public void onError(Error error) {
                // A null error is not logged but is still recorded as a failure.
                if (error!=null) {
                    Logger.error("trackingiget", "failed" + error);
                }
                resultCode = trackTypeSnapshot == 1 ? 303 : 301;
                if (adSourceSnapshot == 0) {
                    AdItem adItem = dorrarex.getCurrentAdItem();
                    TrackingEvent2 event = new TrackingEvent2(adItem.getCampaignId(), adItem.getCreativeId(), adUnitIdSnapShot, System.currentTimeMillis(), resultCode,
                            adSourceSnapshot, trackUrlSnapShot, extraInfoSnapShot);
                    DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event, new ResultCallback() {
                        @Override
                        public void onError(Error error) {
                            Logger.error("trackinginsert", "fail" + error.getMessage());

                        }

                        @Override
                        public void onSuccess(Object result) {
                            Logger.info("trackinginsert", "success" + result);

                        }
                    });
                } else {
                    AdItem item = dorrarex.getCurrentAd();

                    TrackingEvent2 event = new TrackingEvent2(item.getCampaignId(), item.getCreativeId(), adUnitIdSnapShot, System.currentTimeMillis(), resultCode,
                            adSourceSnapshot, trackUrlSnapShot, extraInfoSnapShot);

                    DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(event, new ResultCallback() {
                        @Override
                        public void onError(Error error) {
                            Logger.error("trackinginsert", "fail" + error.getMessage());

                        }

                        @Override
                        public void onSuccess(Object result) {
                            Logger.info("trackinginsert", "success" + result);

                        }
                    });
                }
            }
        };
    }
}
