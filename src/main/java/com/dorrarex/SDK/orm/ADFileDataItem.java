package com.dorrarex.SDK.orm;

import com.dorrarex.SDK.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of ADFileTable: the file MD5s of a downloaded campaign, kept by the triggers on ADDownloadedTable.
 */
public class ADFileDataItem implements IDataItem {
    private static final String TABLE = "ADFileTable";
    private String campaignID;
    private String creativeID;
    private String videoMD5;
    private String endCardMD5;

    public ADFileDataItem() {
    }

    HashMap toMap() {
        HashMap map = new HashMap();
        map.put("campaignID", campaignID);
        map.put("creativeID", creativeID);
        map.put("videoMD5", videoMD5);
        map.put("endCardMD5", endCardMD5);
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
