/*
 * Wraps an SQLite database reached through DatabaseHelper with insert, update, query, count and
 * delete operations that take table names and plain maps and report outcomes through a
 * ResultCallback. Most operations are queued on one static single-thread executor shared by every
 * instance, so database work runs serially off the caller's thread and results reach the callback
 * on that worker thread. Each task opens the database through a counting accessor and releases it
 * in a finally block, and the connection is closed only when the count returns to zero. Insert,
 * update, count and delete create the target table through the helper when it is missing.
 */
package com.dorrarex.SDK.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrarex.SDK.DatabaseHelper;
import com.dorrarex.SDK.Error;
import com.dorrarex.SDK.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DbOperator {
    /**
     * Supplies connections and creates missing tables; one helper per operator, built from the
     * given context.
     */
    private DatabaseHelper helper;
    /**
     * Number of connections handed out by the accessors below and not yet released, shared by this
     * instance's queued tasks and by the synchronous getDateCount.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public DbOperator(Context context) {
        this.helper = new DatabaseHelper(context);
    }

    /**
     * Counts sqlite_master entries of type table with the given name, which is bound as a
     * parameter. The query yields one row with one column, so the loops leave that single count in
     * count; a missing table gives 0 and false. The cursor is closed on both return paths.
     */
    private boolean isTableExist(String tableName, SQLiteDatabase db) {
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{String.valueOf(tableName)});
        if (cursor != null) {

            String[] strings = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                for (int i = 0; i < strings.length; i++) {
                    count = cursor.getInt(cursor.getColumnIndex(strings[i]));
                }
            }
            if (count > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Increments the open count before handing out the connection. Every call must be paired with
     * exactly one closeDatabase, or the database either stays open or is closed while another task
     * still uses it. It is synchronized with closeDatabase so that a count change and its matching
     * open or close happen together.
     */
    private synchronized SQLiteDatabase getWritableDatabase(DatabaseHelper helper) {
        mOpenCounter.incrementAndGet();
        return helper.getWritableDatabase();
    }

    private synchronized SQLiteDatabase getReadableDatabase(DatabaseHelper helper) {
        mOpenCounter.incrementAndGet();
        return helper.getReadableDatabase();
    }

    /**
     * Closes only when the last outstanding acquisition is released. For example, two tasks open
     * the database and the count is 2; the first release leaves 1 and keeps it open, and the
     * second drops it to 0 and closes it.
     */
    private synchronized void closeDatabase(SQLiteDatabase db) {
        int current = mOpenCounter.decrementAndGet();
        if (current == 0) {
            db.close();
        }
    }

    /**
     * 执行查询后，将游标中的内容拷贝到List<Map>中去
     */
    List<Map> cursorToList(Cursor cursor) {
        // Reads every remaining row into its own HashMap keyed by column name: integers become
        // Long, floats Double, text String and blobs byte arrays. NULL columns are left out of the
        // map, so for them containsKey is false and get returns null. The cursor is consumed but
        // not closed here; callers close it.
        List<Map> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String[] strings = cursor.getColumnNames();
            Map items = new HashMap();
            for (int i = 0; i < strings.length; i++) {

                switch (cursor.getType(cursor.getColumnIndex(strings[i]))) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        items.put(strings[i], cursor.getLong(cursor.getColumnIndex(strings[i])));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        items.put(strings[i], cursor.getDouble(cursor.getColumnIndex(strings[i])));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        items.put(strings[i], cursor.getString(cursor.getColumnIndex(strings[i])));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        items.put(strings[i], cursor.getBlob(cursor.getColumnIndex(strings[i])));
                        break;
                }
            }
            result.add(items);
        }
        return result;
    }

    /**
     * 插入行的公有方法
     */
    public void insert(final String TableName, final HashMap values, final ResultCallback lisenter) {
        ExecutorService poll = getExecutorService();
        poll.execute(new Runnable() {
            @Override
            public void run() {


                // Builds the row from the map: null keys are skipped and every value is stored as
                // its toString text, with null staying SQL NULL, so an Integer 5 is written as "5"
                // and the column's type affinity decides how it is kept.
                ContentValues iValues = new ContentValues();
                Set<Map.Entry> valuesSet = values.entrySet();

                Iterator<Map.Entry> iterator = valuesSet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    if (entry.getKey() == null) {
                        continue;
                    }
                    iValues.put((String) entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
                }
                // The table is created on first use, so an insert into an unknown name relies on
                // the helper to define its columns.
                SQLiteDatabase db = getWritableDatabase(helper);
                if (!isTableExist(TableName, db)) {
                    helper.createTable(db, TableName);
                }

                // 用一个事务
                db.beginTransaction();
                try {
                    // replace performs INSERT OR REPLACE: a row clashing on a unique or primary
                    // key is removed and the new row inserted. It returns -1 on failure instead of
                    // throwing, which is why both the -1 check and the catch are needed.
                    long id = db.replace(TableName, null, iValues);
                    // The transaction is marked successful before the id is checked, so
                    // endTransaction in finally commits whenever no exception was thrown.
                    db.setTransactionSuccessful();
                    if (id != -1) {
                        if (lisenter != null) {
                            lisenter.onSuccess("insert success,row id is " + id);
                        }
                    } else { // -1 表示插入失败
                        if (lisenter != null) {
                            lisenter.onError(new Error("insert failed,return -1"));
                        }
                    }

                } catch (SQLException se) {
                    if (lisenter != null) {
                        lisenter.onError(new Error("Error inserting " + se.getMessage()));
                    }
                } finally {

                    // endTransaction runs before closeDatabase so the transaction is finished on
                    // the connection before that connection may be closed.
                    db.endTransaction();

                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    /**
     * 多次插入
     */
    public void multiInsert(final String TableName, final ArrayList<HashMap> contents, final ResultCallback lisenter) {

        ExecutorService poll = getExecutorService();

        poll.execute(new Runnable() {
            @Override
            public void run() {

                // Opens the connection and ensures the table once for the whole batch.
                SQLiteDatabase db = getWritableDatabase(helper);

                if (!isTableExist(TableName, db)) {

                   helper.createTable(db, TableName);
                }

                try {
                    // -1111 only marks that no failure has been seen. Any row whose replace
                    // returns -1 sets it to -1, and the rows after it are still written.
                    long flag = -1111;
                    // 用一个事务
                    db.beginTransaction();
                    // All rows share one transaction: if an SQLException escapes mid-batch,
                    // setTransactionSuccessful is never reached and endTransaction rolls back
                    // every row of the batch.
                    for (HashMap values :
                            contents) {
                        ContentValues iValues = new ContentValues();
                        Set<Map.Entry> valuesSet = values.entrySet();
                        Iterator<Map.Entry> iterator = valuesSet.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = iterator.next();
                            if (entry.getKey() == null) {
                                continue;
                            }
                            iValues.put((String) entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
                        }

                        long id = db.replace(TableName, null, iValues);
                        if (id == -1) {
                            flag = -1;
                        }
                    }
                    db.setTransactionSuccessful();
                    if (lisenter != null) {
                        // A batch with at least one failed row goes to onError even though the
                        // transaction still commits the rows that succeeded.
                        if (flag == -1) {
                            lisenter.onError(new Error("insert success"));
                        } else {
                            lisenter.onSuccess("insert success");
                        }
                    }

                } catch (SQLException se) {
                    if (lisenter != null) {
                        lisenter.onError(new Error("Error inserting " + se.getMessage()));
                    }
                } finally {

                    db.endTransaction();

                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    public void update(final String TableName, Map updateValues, final String whereKey, final String[] whereValues, final ResultCallback lisenter) {
        // Converts the map to ContentValues on the caller's thread, with the same null-key
        // skipping and toString conversion as insert, then delegates to the ContentValues
        // overload. A null map is reported to the listener at once and nothing is queued.
        if (updateValues == null) {
            if (lisenter != null) {
                lisenter.onError(new Error("map is null , update nothing"));
            }
            return;
        }
        final ContentValues iValues = new ContentValues();
        Set<Map.Entry> valuesSet = updateValues.entrySet();

        Iterator<Map.Entry> iterator = valuesSet.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            if (entry.getKey() == null) {
                continue;
            }
            iValues.put((String) entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }


        update(TableName, iValues, whereKey, whereValues, lisenter);
    }

    /**
     * 更新表 根据whereKey
     */
    public void update(final String TableName, final ContentValues updateValues, final String whereKey, final String[] whereValues, final ResultCallback lisenter) {
        // Runs the whole update on the shared worker thread.
        ExecutorService poll = getExecutorService();

        poll.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db;
                db = getWritableDatabase(helper);
                if (!isTableExist(TableName, db)) {

                    helper.createTable(db, TableName);
                }

                int affectedRows;
                // The where clause is built from one column and several values joined with OR:
                // whereKey "id" with {"3","7"} gives "id=? OR id=?", bound to 3 and 7. A non-empty
                // key with an empty array gives "0", which matches no row, and an empty or null
                // key leaves the clause null, so every row is updated.
                String whereClause = null;

                if (!TextUtils.isEmpty(whereKey)) {
                    whereClause = "0";
                    if (whereValues.length > 0) {
                        whereClause = "";
                        for (int i = 0; i < whereValues.length; i++) {
                            if (i == whereValues.length - 1) {
                                whereClause = whereClause + whereKey + "=?";
                            } else {
                                whereClause = whereClause + whereKey + "=? OR ";
                            }
                        }
                    }
                }

                // 只保留表中已有的列

                Cursor cursor_table = db.query(TableName, new String[]{}, null, null, null, null, null);

                // The cursor is used only for its column names. Keys in updateValues that are not
                // among them are dropped, and the kept values are copied as strings through
                // getAsString.
                String[] columnNames = cursor_table.getColumnNames();

                ContentValues finalContentValues = new ContentValues();

                for (int i = 0, len = columnNames.length; i < len; i++) {
                    if (updateValues.containsKey(columnNames[i])) {
                        finalContentValues.put(columnNames[i], updateValues.getAsString(columnNames[i]));
                    }
                }

                try {
                    // If no key matched a column, the value set is empty and update() throws. The
                    // generic handler below prints that exception and reports it to the
                    // listener. The returned count is 0 when no row matched, and that case is
                    // reported as success.
                    affectedRows = db.update(TableName, finalContentValues, whereClause, whereValues);

                    if (affectedRows == -1) {
                        if (lisenter != null) {
                            lisenter.onError(new Error("update failed:" + affectedRows));
                        }
                    } else {
                        if (lisenter != null) {
                            lisenter.onSuccess("update success:" + affectedRows);
                        }
                    }
                } catch (SQLException se) {
                    if (lisenter != null) {
                        lisenter.onError(new Error("update failed"));
                    }
                    se.printStackTrace();
                } catch (Exception e) {
                    if (lisenter != null) {
                        lisenter.onError(new Error("update failed:" + e.getMessage()));
                    }
                    e.printStackTrace();
                } finally {

                    // The column-name cursor is closed here whether the update succeeded or threw.
                    if (cursor_table != null) {
                        cursor_table.close();
                    }

                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    /**
     * 查询 根据 字段 匹配的内容
     */
    public void find(final String TableName, final String[] projection, final String whereKey, final String[] whereValues, final String sortOrder, final ResultCallback lisenter, boolean getResultNow) {

        // With getResultNow true the caller blocks until the query has run, and the listener is
        // called from inside the task before this method returns. Otherwise the query is only
        // queued.
        if (getResultNow) { // 等待查询在线程池中执行完毕

            Runnable getTaskResult = new Runnable() {

                @Override
                public void run() {

                    SQLiteDatabase db = null;

                    Cursor cursor = null;
                    try {
                        db = getReadableDatabase(helper);

                        if (!db.isOpen()) {
                            helper.onOpen(db);
                        }


                        // Selection, arguments and sort order go straight to query, so unlike
                        // update and delete, whereKey here is a full selection expression with its
                        // own ? placeholders. There is no table check, so a missing table makes
                        // query throw, and the catch reports it through onError with the exception
                        // message.
                        cursor = db.query(TableName, projection, whereKey,
                                whereValues, null, null, sortOrder);

                        // The list is built before the cursor is closed in finally, so the
                        // listener gets plain maps that stay usable after the connection is
                        // released.
                        List<Map> result = cursorToList(cursor);

                        if (lisenter != null) {
                            lisenter.onSuccess(result);
                        }

                    } catch (Exception e) {
                        if (lisenter != null) {
                            lisenter.onError(new Error(e.getMessage()));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (db != null) {
                            closeDatabase(db);
                        }
                    }
                }
            };

            // On the worker thread itself the task runs inline. Queuing it on the single-thread
            // executor and waiting would block that thread on a task that can only run after it,
            // so the wait would never end.
            if (Thread.currentThread() == sWorkerThread) {
                getTaskResult.run();
                return;
            }

            // Wrapping in a FutureTask with a null result gives a handle whose get waits for
            // completion. The query's own errors are caught inside the task and go to the
            // listener.
            FutureTask futureTask = new FutureTask(getTaskResult, null);

            getExecutorService().execute(futureTask);

            try {
                // If the waiting thread is interrupted, the stack trace is printed and the method
                // returns while the query may still be pending or running.
                futureTask.get();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {

            // Same query path as above, but nothing waits for it; the result arrives later on the
            // worker thread.
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {

                    SQLiteDatabase db = null;
                    Cursor cursor = null;
                    try {

                        db = getReadableDatabase(helper);

                        if (!db.isOpen()) {
                            helper.onOpen(db);
                        }


                        cursor = db.query(TableName, projection, whereKey,
                                whereValues, null, null, sortOrder);

                        List<Map> result = cursorToList(cursor);

                        if (lisenter != null) {
                            lisenter.onSuccess(result);
                        }

                    } catch (Exception e) {
                        if (lisenter != null)
                            lisenter.onError(new Error(e.getMessage()));
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (db != null) {
                            closeDatabase(db);
                        }
                    }
                }
            });
        }

    }

    public void getCount(final String tableName, final ResultCallback lisenter) {
        ExecutorService poll = getExecutorService();
        poll.execute(new Runnable() {
            @Override
            public void run() {
                // Uses a readable connection yet still creates a missing table, so an unknown name
                // reports 0 rather than an error.
                SQLiteDatabase db = getReadableDatabase(helper);

                if (!isTableExist(tableName, db)) {
                    helper.createTable(db, tableName);
                }

                Cursor cursor = null;
                try {

                    // The table name is concatenated into the SQL. count(*) always returns exactly
                    // one row, so moveToFirst followed by getLong(0) reads the total.
                    String sql = "select count(*) from " + tableName;
                    cursor = db.rawQuery(sql, null);

                    cursor.moveToFirst();
                    long count = cursor.getLong(0);
                    if (lisenter != null) {
                        lisenter.onSuccess(count);
                    }

                } catch (SQLException se) {
                    if (lisenter != null) {
                        lisenter.onError(new Error("get Count failed"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });
    }

    public void getDateCount(String table, final ResultCallback resultCallback) {
        // Unlike the other operations, this runs synchronously on the calling thread, not on the
        // executor. It counts rows by running a full-table query and reading the cursor's row
        // count. A missing table ends in onError with the exception message.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = getReadableDatabase(helper);
            if (db != null) {
                cursor = db.query(table, null, null, null, null, null, null);

                count = cursor.getCount();
            }

            if (resultCallback != null)
                resultCallback.onSuccess(count);
        } catch (Exception e) {
            if (resultCallback != null)
                resultCallback.onError(new Error(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    public void deleteAll(final String TableName, final ResultCallback lisenter) {
        // A null key and null values make delete build a null where clause, which removes every
        // row.
        delete(TableName, null, null, lisenter);
    }

    public void delete(final String TableName, final String whereKey, final String[] whereValues, final ResultCallback lisenter) {
        ExecutorService poll = getExecutorService();

        poll.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db;
                db = getWritableDatabase(helper);
                if (!isTableExist(TableName, db)) {

                    helper.createTable(db, TableName);
                }

                try {
                    String whereClauser = null;

                    // Builds the same OR-joined clause as update: "name" with {"a","b"} gives
                    // "name=? OR name=?". A key with no values gives "0" and deletes nothing, and
                    // no key deletes all rows.
                    if (!TextUtils.isEmpty(whereKey)) {
                        whereClauser = "0";
                        if (whereValues.length > 0) {
                            whereClauser = "";
                            for (int i = 0; i < whereValues.length; i++) {
                                if (i == whereValues.length - 1) {
                                    whereClauser = whereClauser + whereKey + "=?";
                                } else {
                                    whereClauser = whereClauser + whereKey + "=? OR ";
                                }
                            }
                        }
                    }
                    db.delete(TableName, whereClauser, whereValues);
                    // Success is reported whatever the number of removed rows, because the count
                    // returned by delete is not used.
                    if (lisenter != null) {
                        lisenter.onSuccess("delete success:");
                    }
                } catch (Exception e) {
                    if (lisenter != null) {
                        lisenter.onError(new Error("delete failed:" + e.getMessage()));
                    }
                } finally {
                    if (db != null) {
                        closeDatabase(db);
                    }

                }

            }
        });
    }

    private ExecutorService getExecutorService() {
        // Creates one single-thread executor lazily under the class lock, so every instance in the
        // process shares one worker and tasks run in submission order. The thread factory records
        // the thread it creates in sWorkerThread, which find compares against to detect a call
        // made from a queued task.
        synchronized (DbOperator.class) {
            if (sExecutorService == null) {
                sExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        sWorkerThread = Executors.defaultThreadFactory().newThread(r);
                        return sWorkerThread;
                    }
                });
            }
        }

        return sExecutorService;
    }

    private static ExecutorService sExecutorService;

    /**
     * It is volatile so that a thread calling find sees the worker reference written by the
     * factory.
     */
    private static volatile Thread sWorkerThread;

    /**
     * 删除超出设定数量的行
     */
    public void deleteBeyondMaxCount(final String TableName, final String whereArg, final String[] orderKey, final String[] orderValue, final String limit, final String offset, final ResultCallback lisenter) {
        // Deletes the rows that fall in a window of the table. The subquery orders the rows, skips
        // offset of them and takes up to limit, and every row whose whereArg column value is among
        // those is deleted.
        ExecutorService poll = getExecutorService();
        poll.execute(new Runnable() {
            @Override
            public void run() {

                SQLiteDatabase db = null;
                try {

                    db = getWritableDatabase(helper);
                    // Builds the ORDER BY list from paired arrays: orderKey {"time","id"} with
                    // orderValue {"DESC","ASC"} gives "time DESC, id ASC". With a listener set, a
                    // null array or arrays of unequal length are reported to it and the task ends
                    // without deleting.
                    StringBuilder sb = new StringBuilder();
                    if (orderKey != null && orderValue != null && orderKey.length == orderValue.length) {
                        if (orderKey.length > 0) {
                            for (int i = 0, len = orderKey.length; i < len; i++) {
                                if (i == len - 1) {
                                    sb.append(orderKey[i]).append(" ").append(orderValue[i]);
                                } else {
                                    sb.append(orderKey[i]).append(" ").append(orderValue[i]).append(", ");
                                }
                            }
                        }
                    } else if (lisenter != null) {
                        lisenter.onError(new Error("orderId and orderMode must be appear in pairs."));
                        //错误返回
                        return;
                    }

                    String orderString = sb.toString();
                    String sqlCmd;
                    // Without sort keys the subquery has no ORDER BY, and the window follows
                    // SQLite's unspecified row order. To keep the 100 newest rows, pass orderKey
                    // {"time"}, orderValue {"DESC"}, limit "-1" (no limit in SQLite) and offset
                    // "100"; every row after the first 100 is then deleted.
                    if (TextUtils.isEmpty(orderString)) {
                        sqlCmd = "DELETE FROM " + TableName + " WHERE  " + whereArg + " IN (SELECT " + whereArg + " FROM " + TableName +
                                " limit " + limit +
                                " OFFSET " + offset + ") ";
                    } else {
                        sqlCmd = "DELETE FROM " + TableName + " WHERE  " + whereArg + " IN (SELECT " + whereArg + " FROM " + TableName +
                                " ORDER BY " + orderString +
                                " limit " + limit +
                                " OFFSET " + offset + ") ";
                    }
                    // Errors while running the statement surface as exceptions, which the catch
                    // below passes to onError with their message.
                    db.execSQL(sqlCmd);
                    if (lisenter != null) {
                        lisenter.onSuccess("delete success");

                    }
                } catch (Exception e) {
                    if (lisenter != null) {
                        lisenter.onError(new Error(e.getMessage()));
                    }
                } finally {

                    if (db != null) {
                        closeDatabase(db);
                    }
                }
            }
        });


    }

}
