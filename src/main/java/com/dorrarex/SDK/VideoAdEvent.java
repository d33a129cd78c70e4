/*
 * Holds one video ad playback event (campaign, creative, event ids, time, type, lengths, mute and
 * action flags) and stores it through a DbOperator under the fixed table name "VideoADEventTable".
 * fromMap builds an instance from a loosely typed map, and toMap produces the map that insert
 * hands to the operator; both use the same key names. Every persistence method is a one-line
 * delegation that only adds the table name, so callers pass in the operator, the query pieces and
 * a ResultCallback and get results asynchronously through that callback.
 */
package com.dorrarex.SDK;

import com.dorrarex.SDK.orm.DbOperator;
import com.dorrarex.SDK.orm.IDataItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VideoAdEvent implements IDataItem,Serializable {
    private static final long serialVersionUID = -7418107889515253869L;
    private long campaignId;
    private long creativeId;
    private String eventId;
    private long eventTime;
    private int eventType;
    private float eventVideoLength;
    private float duration;
    private boolean isMute;
    private boolean actionResult;
    private String playId;


    public VideoAdEvent(long campaignId, long creativeId, String eventId,
                        long eventTime, int eventType, float eventVideoLength, float duration,
                        boolean isMute, boolean actionResult, String playId) {
        this.campaignId = campaignId;
        this.creativeId = creativeId;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.eventType = eventType;
        this.eventVideoLength = eventVideoLength;
        this.duration = duration;
        this.isMute = isMute;
        this.actionResult = actionResult;
        this.playId = playId;
    }

    /**
     * Builds an event from a map, setting only the fields whose keys are present; absent keys
     * leave the defaults 0, 0f, null or false. Value types differ by key: campaignID, creativeID
     * and eventTime must be numeric Strings, eventType, eventVideoLength and duration must be
     * Long, and the two booleans are Strings. A value of the wrong type throws ClassCastException,
     * and a non-numeric String throws NumberFormatException.
     */
    public static VideoAdEvent fromMap(HashMap<String, Object> map) {
        VideoAdEvent videoAdEvent = new VideoAdEvent();

        if (map.containsKey("campaignID")) {
            videoAdEvent.setCampaignId(Long.parseLong((String) map.get("campaignID")));
        }

        if (map.containsKey("creativeID")) {
            videoAdEvent.setCreativeId(Long.parseLong((String) map.get("creativeID")));
        }

        if (map.containsKey("eventID")) {
            videoAdEvent.setEventId((String) map.get("eventID"));
        }

        if (map.containsKey("playID")) {
            videoAdEvent.setPlayId((String) map.get("playID"));
        }

        if (map.containsKey("eventTime")) {
            videoAdEvent.setEventTime(Long.parseLong((String) map.get("eventTime")));
        }

        if (map.containsKey("eventType")) {
            videoAdEvent.setEventType(((Long) map.get("eventType")).intValue());
        }

        if (map.containsKey("actionResult")) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
            // including null, gives false.
            videoAdEvent.setActionResult(Boolean.parseBoolean((String) map.get("actionResult")));
        }

        if (map.containsKey("eventVideoLength")) {
            // The Long is widened to float, so any fractional length is lost before it arrives
            // here, e.g. a value of 15 becomes 15.0f.
            videoAdEvent.setEventVideoLength(((Long)map.get("eventVideoLength")).floatValue());
        }

        if (map.containsKey("duration")) {
            videoAdEvent.setDuration(((Long)map.get("duration")).floatValue());
        }

        if (map.containsKey("isMute")) {
            videoAdEvent.setMute(Boolean.parseBoolean((String) map.get("isMute")));
        }

        return videoAdEvent;
    }

    /**
     * No-argument form used by fromMap, which fills fields one setter at a time.
     */
    public VideoAdEvent() {}

    public String getPlayId() {
        return playId;
    }

    //设置视频长度
    public void setEventVideoLength(float eventVideoLength) {
        this.eventVideoLength = eventVideoLength;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public String getEventId() {
        return eventId;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setCreativeId(long creativeId) {
        this.creativeId = creativeId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setActionResult(boolean actionResult) {
        this.actionResult = actionResult;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public float getDuration() {
        return duration;
    }


    @Override
    public void insert(DbOperator op, ResultCallback callback) {
        // The raw cast lets the untyped map from toMap pass as the HashMap the operator expects.
        op.insert("VideoADEventTable", (HashMap)this.toMap(), callback);
    }

    @Override
    public void deleteBeyondMaxCount(DbOperator op, String dateField, String[] columns, String[] order,
                                     String maxCount, String pk, ResultCallback callback) {
        // Passes every argument through unchanged; which rows count as beyond the limit is decided
        // entirely by the operator using dateField, order, maxCount and pk.
        op.deleteBeyondMaxCount("VideoADEventTable", dateField, columns, order, maxCount, pk, callback);
    }

    @Override
    public void multiInsert(DbOperator op, IDataItem[] dataItems,ResultCallback callback) {
    }

    @Override
    public void delete(DbOperator op, String where, String[] whereArgs,ResultCallback callback) {
        op.delete("VideoADEventTable", where, whereArgs, callback);
    }

    @Override
    public void update(DbOperator op, Map values, String where, String[] whereArgs, ResultCallback callback) {
        op.update("VideoADEventTable", values, where, whereArgs, callback);
    }

    @Override
    public void find(DbOperator op, String[] selectColumns, String where, String[] whereArgs,
                     String orderBy, ResultCallback callback, boolean distinct) {
        op.find("VideoADEventTable", selectColumns, where, whereArgs, orderBy, callback, distinct);
    }

    @Override
    public void getCount(DbOperator op , ResultCallback callback) {
        op.getCount("VideoADEventTable", callback);
    }

    /**
     * Column map for insert; values are boxed in their field types (Long, Integer, Float, Boolean,
     * String), not converted to Strings, and null ids are stored as null entries.
     */
    Map toMap() {
        Map result = new HashMap();
        result.put("campaignID", campaignId);
        result.put("creativeID", creativeId);
        result.put("eventID", eventId);
        result.put("playID", playId);
        result.put("eventTime", eventTime);
        result.put("eventType", eventType);
        result.put("actionResult", actionResult);
        result.put("eventVideoLength", eventVideoLength);
        result.put("duration", duration);
        result.put("isMute", isMute);
        return result;
    }

    @Override
    public String toString() {
        // Builds a map only to reuse HashMap's "{key=value, ...}" formatting, so the field order
        // in the text follows hashing, not insertion.
        HashMap hashMap = new HashMap();
        hashMap.put("campaignID", campaignId);
        hashMap.put("creativeID", creativeId);
        hashMap.put("eventID", eventId);
        hashMap.put("eventTime", eventTime);
        hashMap.put("eventType", eventType);
        hashMap.put("eventVideoLength", eventVideoLength);
        hashMap.put("duration", duration);
        hashMap.put("isMute", isMute);
        hashMap.put("actionResult", actionResult);
        hashMap.put("playid", playId);
        return hashMap.toString();
    }
}
