package com.dorrarex.SDK.orm;

import com.dorrarex.SDK.ResultCallback;

import java.util.Map;

/**
 * A row type of the SDK database. DbManager finds these methods by reflection on the row class
 * itself, so each row class declares all of them with exactly these parameter types.
 */
public interface IDataItem {
    void insert(DbOperator dbOperator, ResultCallback resultCallback);

    void multiInsert(DbOperator dbOperator, IDataItem[] dataItems, ResultCallback resultCallback);

    void delete(DbOperator dbOperator, String whereClause, String[] whereArgs, ResultCallback resultCallback);

    void deleteBeyondMaxCount(DbOperator dbOperator, String whereClause, String[] whereArgs, String[] projection,
                              String orderBy, String countNumber, ResultCallback resultCallback);

    void update(DbOperator dbOperator, Map map, String whereClause, String[] whereArgs, ResultCallback resultCallback);

    void find(DbOperator dbOperator, String[] fields, String whereClause, String[] whereArgs, String orderBy,
              ResultCallback resultCallback, boolean distinct);

    void getCount(DbOperator dbOperator, ResultCallback resultCallback);
}
