package com.dorrarex.SDK.orm;

import com.dorrarex.SDK.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A third-party tracking URL whose send failed, kept in TrackingTable to be sent again.
 */
public class SaveDefaultTrackDataItem implements IDataItem {
    private static final String TABLE = "TrackingTable";
    private String time;
    private String trackingURL;

    public SaveDefaultTrackDataItem() {
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTrackingURL(String trackingURL) {
        this.trackingURL = trackingURL;
    }

    HashMap toMap() {
        HashMap map = new HashMap();
        map.put("time", time);
        map.put("trackingURL", trackingURL);
        return map;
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
