package com.dorrarex.SDK;

import com.dorrarex.SDK.download.DownloadRequest;
import com.dorrarex.SDK.orm.DbOperator;
import com.dorrarex.SDK.orm.IDataItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One ad: a preloaded video campaign (a row of ADDownloadedTable) or the splash ad. The server's
 * JSON uses the column names as keys, so one reader serves replies, evict entries and rows.
 * "tpat" holds the third-party tracking: {"start":[url], "progress":[{"progress":p,"urls":[url]}],
 * "impression":url, "click":url, "clickTracking":url}. A splash ad also has "imageURL".
 * As a download request it stands for the splash image.
 */
class AdItem implements IDataItem, DownloadRequest, Serializable {
    private static final long serialVersionUID = 4170346602731187381L;
    private static final String TABLE = "ADDownloadedTable";
    private long campaignId;
    private long creativeId;
    private long endTime;
    private int videoWidth;
    private int videoHeight;
    private long score;
    private long createTime;
    private String clickId;
    private String impressionId;
    private String videoUrl;
    private String videoMd5;
    private String endCardUrl;
    private String endCardMd5;
    private int playCount;
    private int actionType;
    private int trackType;
    private int iecOrientationType;
    private String packageName;
    private String requestId;
    private String actionUrl;
    private String tpat;
    private String imageUrl;
    private long lastPlayTime;
    private transient boolean downloadReported;

    public AdItem() {
    }

    private static long number(Map map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).length() > 0) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private static String text(Map map, String key) {
        Object value = map.get(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    static AdItem fromMap(Map map) {
        AdItem item = new AdItem();
        item.campaignId = number(map, "campaignID");
        item.creativeId = number(map, "creativeID");
        item.endTime = number(map, "expireTime");
        item.videoWidth = (int) number(map, "videoWidth");
        item.videoHeight = (int) number(map, "videoHeight");
        item.score = number(map, "score");
        item.createTime = number(map, "createTime");
        item.clickId = text(map, "clickID");
        item.impressionId = text(map, "impressionID");
        item.videoUrl = text(map, "videoURL");
        item.videoMd5 = text(map, "videoMD5");
        item.endCardUrl = text(map, "endCardURL");
        item.endCardMd5 = text(map, "endCardMD5");
        item.playCount = (int) number(map, "playCount");
        item.actionType = (int) number(map, "actionType");
        item.trackType = (int) number(map, "ifClientTracking");
        item.iecOrientationType = (int) number(map, "iecOrientionType");
        item.packageName = text(map, "marketName");
        item.requestId = text(map, "requestID");
        item.actionUrl = text(map, "actionURL");
        item.tpat = text(map, "tpat");
        item.imageUrl = text(map, "imageURL");
        return item;
    }

    static AdItem fromJson(JSONObject json) throws JSONException {
        AdItem item = fromMap(AdUtils2.jsonToMap(json.toString()));
        if (item.createTime == 0) {
            item.createTime = System.currentTimeMillis();
        }
        return item;
    }

    static AdItem fromEvictJson(JSONObject json) throws JSONException {
        return fromMap(AdUtils2.jsonToMap(json.toString()));
    }

    HashMap toMap() {
        HashMap map = new HashMap();
        map.put("campaignID", campaignId);
        map.put("creativeID", creativeId);
        map.put("expireTime", endTime);
        map.put("videoWidth", videoWidth);
        map.put("videoHeight", videoHeight);
        map.put("score", score);
        map.put("createTime", createTime);
        map.put("clickID", clickId);
        map.put("impressionID", impressionId);
        map.put("videoURL", videoUrl);
        map.put("videoMD5", videoMd5);
        map.put("endCardURL", endCardUrl);
        map.put("endCardMD5", endCardMd5);
        map.put("playCount", playCount);
        map.put("actionType", actionType);
        map.put("ifClientTracking", trackType);
        map.put("iecOrientionType", iecOrientationType);
        map.put("marketName", packageName);
        map.put("requestID", requestId);
        map.put("actionURL", actionUrl);
        map.put("tpat", tpat);
        return map;
    }

    String toJsonString() {
        HashMap map = toMap();
        map.put("imageURL", imageUrl);
        return new JSONObject(map).toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    String getAdId() {
        return campaignId + "_" + creativeId;
    }

    long getCampaignId() {
        return campaignId;
    }

    long getCreativeId() {
        return creativeId;
    }

    long getEndTime() {
        return endTime;
    }

    int getVideoWidth() {
        return videoWidth;
    }

    int getVideoHeight() {
        return videoHeight;
    }

    int getPlayCount() {
        return playCount;
    }

    void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    void increasePlayCount() {
        playCount++;
    }

    long getLastPlayTime() {
        return lastPlayTime;
    }

    void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    int getActionType() {
        return actionType;
    }

    String getActionUrl() {
        return actionUrl;
    }

    String getPackageName() {
        return packageName;
    }

    int getTrackType() {
        return trackType;
    }

    int getIecOrientationType() {
        return iecOrientationType;
    }

    String getRequestId() {
        return requestId;
    }

    String getSlotId() {
        return clickId;
    }

    String getPlayId() {
        return impressionId;
    }

    String getVideoMd5() {
        return videoMd5;
    }

    String getEndCardMd5() {
        return endCardMd5;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getImageName() {
        return AdUtils2.md5(String.valueOf(imageUrl));
    }

    /**
     * Marks the splash as shown once more.
     */
    void release() {
        playCount++;
        lastPlayTime = System.currentTimeMillis();
    }

    private JSONObject tracking() {
        if (tpat == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(tpat);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    String getImpressionUrl() {
        return tracking().optString("impression", null);
    }

    String getClickTrackUrl() {
        return tracking().optString("clickTracking", null);
    }

    String getClickUrl() {
        return tracking().optString("click", null);
    }

    Tracking getTracking() {
        return new Tracking(tracking());
    }

    File getVideoFile() {
        return new File(FileCache.getVideoDir(), videoMd5 + ".mp4");
    }

    File getEndCardDir() {
        return new File(FileCache.getEndcardDir(), endCardMd5 + "_iec");
    }

    File getEndCardFile() {
        return new File(new File(FileCache.getEndcardDir(), String.valueOf(endCardMd5)), "endcard");
    }

    File getIecZipFile() {
        return new File(FileCache.getEndcardDir(), endCardMd5 + "_iec.zip");
    }

    DownloadRequest getVideoRequest() {
        return DownloadRequest.of(getAdId(), videoUrl, getVideoFile());
    }

    DownloadRequest getEndCardRequest() {
        return DownloadRequest.of(getAdId(), endCardUrl, getEndCardFile());
    }

    @Override
    public String getAiid() {
        return getAdId();
    }

    @Override
    public String getUrl() {
        return imageUrl;
    }

    @Override
    public File getFile() {
        return new File(FileCache.getSplashDir(), getImageName());
    }

    boolean isDownloaded() {
        return getVideoFile().exists() && (endCardUrl == null || getEndCardFile().exists());
    }

    boolean isOnlineReady() {
        return isDownloaded() && (endTime == 0 || endTime > System.currentTimeMillis());
    }

    /**
     * Runs the callback once, when the video and end card are both on disk.
     */
    synchronized void checkDownloaded(Runnable callback) {
        if (!downloadReported && isDownloaded()) {
            downloadReported = true;
            if (callback != null) {
                callback.run();
            }
        }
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

    /**
     * The "tpat" tracking URLs of a video ad.
     */
    static class Tracking {
        private final ArrayList startUrls = new ArrayList();
        private final ArrayList progressTrackers = new ArrayList();

        Tracking(JSONObject json) {
            JSONArray start = json.optJSONArray("start");
            for (int i = 0; start != null && i < start.length(); i++) {
                startUrls.add(start.optString(i));
            }
            JSONArray progress = json.optJSONArray("progress");
            for (int i = 0; progress != null && i < progress.length(); i++) {
                JSONObject tracker = progress.optJSONObject(i);
                if (tracker != null) {
                    progressTrackers.add(new ProgressTracker(tracker));
                }
            }
        }

        ArrayList getStartUrls() {
            return startUrls;
        }

        ArrayList getProgressTrackers() {
            return progressTrackers;
        }
    }

    static class ProgressTracker {
        private final float progress;
        private final ArrayList urls = new ArrayList();

        ProgressTracker(JSONObject json) {
            progress = (float) json.optDouble("progress");
            JSONArray list = json.optJSONArray("urls");
            for (int i = 0; list != null && i < list.length(); i++) {
                urls.add(list.optString(i));
            }
        }

        float getProgress() {
            return progress;
        }

        ArrayList getUrls() {
            return urls;
        }
    }
}
