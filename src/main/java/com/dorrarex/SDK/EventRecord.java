package com.dorrarex.SDK;

import com.dorrarex.SDK.orm.DbOperator;
import com.dorrarex.SDK.orm.IDataItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One splash event row of SplashADEventTable (event code plus 200). PrefsStore also keeps these
 * as in-memory tracking records, with their ad type and tracking URL.
 */
class EventRecord implements IDataItem {
    private static final String TABLE = "SplashADEventTable";
    private long campaignId;
    private long creativeId;
    private String eventId;
    private String playId;
    private long eventTime;
    private int eventType;
    private boolean actionResult;
    private int adType;
    private String trackingUrl;

    public EventRecord() {
    }

    EventRecord(long campaignId, long creativeId, String eventId, long eventTime, int eventType,
                boolean actionResult, String playId) {
        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.eventType = eventType;
        this.actionResult = actionResult;
        this.playId = playId;
    }

    EventRecord(long campaignId, long creativeId, String playId, long eventTime, int eventType,
                int adType, String trackingUrl) {
        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.playId = playId;
        this.eventTime = eventTime;
        this.eventType = eventType;
        this.adType = adType;
        this.trackingUrl = trackingUrl;
    }

    long getCampaignId() {
        return campaignId;
    }

    long getCreativeId() {
        return creativeId;
    }

    String getPlayId() {
        return playId;
    }

    long getEventTime() {
        return eventTime;
    }

    int getEventType() {
        return eventType;
    }

    int getAdType() {
        return adType;
    }

    String getTrackingUrl() {
        return trackingUrl;
    }

    HashMap toMap() {
        HashMap map = new HashMap();
        map.put("campaignID", campaignId);
        map.put("creativeID", creativeId);
        map.put("eventID", eventId);
        map.put("playID", playId);
        map.put("eventTime", eventTime);
        map.put("eventType", eventType);
        map.put("actionResult", actionResult);
        return map;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }

    @Override
    public void insert(DbOperator dbOperator, ResultCallback resultCallback) {
        dbOperator.insert(TABLE, toMap(), resultCallback);
    }

    @Override
    public void multiInsert(DbOperator dbOperator, IDataItem[] dataItems, ResultCallback resultCallback) {
    }

    @Override
    public void delete(DbOperator dbOperator, String whereClause, String[] whereArgs, ResultCallback resultCallback) {
        dbOperator.delete(TABLE, whereClause, whereArgs, resultCallback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator dbOperator, String whereClause, String[] whereArgs, String[] projection,
                                     String orderBy, String countNumber, ResultCallback resultCallback) {
        dbOperator.deleteBeyondMaxCount(TABLE, whereClause, whereArgs, projection, orderBy, countNumber, resultCallback);
    }

    @Override
    public void update(DbOperator dbOperator, Map map, String whereClause, String[] whereArgs, ResultCallback resultCallback) {
        dbOperator.update(TABLE, map, whereClause, whereArgs, resultCallback);
    }

    @Override
    public void find(DbOperator dbOperator, String[] fields, String whereClause, String[] whereArgs, String orderBy,
                     ResultCallback resultCallback, boolean distinct) {
        dbOperator.find(TABLE, fields, whereClause, whereArgs, orderBy, resultCallback, distinct);
    }

    @Override
    public void getCount(DbOperator dbOperator, ResultCallback resultCallback) {
        dbOperator.getCount(TABLE, resultCallback);
    }
}
