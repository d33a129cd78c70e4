/*
 * Holds one ad tracking event (campaign, creative, play id, time, type, ad type, tracking URL and
 * click id) and can be serialized. Its IDataItem methods forward each call to DbOperator with the
 * fixed table name "TrackingEventTable". Insert writes the column map built by toMap, while
 * update, delete, find and count take their criteria from the caller rather than from this object.
 */
package com.dorrarex.SDK;

import com.dorrarex.SDK.orm.DbOperator;
import com.dorrarex.SDK.orm.IDataItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class TrackingEvent2 implements IDataItem, Serializable {

    /**
     * A fixed id lets serialized instances still be read after the class is recompiled, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 2318634803638306662L;

    private long campaignId;

    private long creativeId;

    private String playId;

    private long eventTime;

    private int eventType;

    private int adType;

    private String trackingUrl;

    private String clickId;

    /**
     * Leaves numeric fields at zero and strings at null.
     */
    public TrackingEvent2() {
    }

    public TrackingEvent2(long campaignId, long creativeId, String playId, long eventTime, int eventType,
            int adType, String trackingUrl, String clickId) {

        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.playId = playId;
        this.eventTime = eventTime;
        this.eventType = eventType;
        this.adType = adType;
        this.trackingUrl = trackingUrl;
        this.clickId = clickId;
    }

    /**
     * The keys are the ones insert hands to the database and differ from the field names, for
     * example "clickid" in lower case; primitives are boxed, and null strings are stored as null
     * values.
     */
    Map toMap() {
        Map map = new HashMap();

        map.put("campaignID", campaignId);
        map.put("creativeID", creativeId);
        map.put("playID", playId);
        map.put("eventTime", eventTime);
        map.put("eventType", eventType);
        map.put("adType", adType);
        map.put("trackingURL", trackingUrl);
        map.put("clickid", clickId);
        return map;
    }

    @Override
    public void delete(DbOperator dbOperator, String whereClause, String[] whereArgs,
            ResultCallback resultCallback) {
        // Every operation targets the same table no matter which instance it is called on.
        dbOperator.delete("TrackingEventTable", whereClause, whereArgs, resultCallback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator dbOperator, String whereClause, String[] whereArgs,
            String[] projection, String orderBy, String countNumber, ResultCallback resultCallback) {
        dbOperator.deleteBeyondMaxCount("TrackingEventTable", whereClause, whereArgs, projection,
                orderBy, countNumber, resultCallback);
    }

    @Override
    public void find(DbOperator dbOperator, String[] fields, String whereClause, String[] whereArgs,
            String orderBy, ResultCallback resultCallback, boolean distinct) {
        dbOperator.find("TrackingEventTable", fields, whereClause, whereArgs, orderBy, resultCallback,
                distinct);
    }

    @Override
    public void getCount(DbOperator dbOperator, ResultCallback resultCallback) {
        dbOperator.getCount("TrackingEventTable", resultCallback);
    }

    @Override
    public void insert(DbOperator dbOperator, ResultCallback resultCallback) {
        // The cast always holds because toMap builds a HashMap.
        dbOperator.insert("TrackingEventTable", (HashMap) this.toMap(), resultCallback);
    }

    @Override
    public void multiInsert(DbOperator dbOperator, IDataItem[] dataItems, ResultCallback resultCallback) {

    }

    @Override
    public String toString() {
        Map map = new HashMap();

        map.put("campaignID", campaignId);
        map.put("creativeID", creativeId);
        map.put("playID", playId);
        map.put("eventTime", eventTime);
        map.put("eventType", eventType);
        map.put("adType", adType);
        map.put("trackingURL", trackingUrl);
        map.put("clickid", clickId);

        return map.toString();
    }

    @Override
    public void update(DbOperator dbOperator, Map map, String whereClause, String[] whereArgs,
            ResultCallback resultCallback) {
        // The columns written come from the caller's map, not from this object's fields.
        dbOperator.update("TrackingEventTable", map, whereClause, whereArgs, resultCallback);

    }
}
