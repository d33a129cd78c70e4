package com.dorrarex.SDK.orm;

import com.dorrarex.SDK.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics point of BuryingPointTable; info is its JSON text.
 */
public class BuryPointDataItem implements IDataItem {
    private static final String TABLE = "BuryingPointTable";
    private int type;
    private long timestamp;
    private long duration;
    private String info;
    private int subType;

    public BuryPointDataItem() {
    }

    public BuryPointDataItem(int type, long timestamp, long duration, String info, int subType) {
        this.type = type;
        this.timestamp = timestamp;
        this.duration = duration;
        this.info = info;
        this.subType = subType;
    }

    HashMap toMap() {
        HashMap map = new HashMap();
        map.put("type", type);
        map.put("timestamp", timestamp);
        map.put("duration", duration);
        map.put("info", info);
        map.put("subType", subType);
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
