/*
 * Routes database operations on entity classes to methods those classes declare, all sharing one
 * DbOperator built from the first Context passed to getInstance. Most operations make a fresh
 * instance of the given class through its public no-argument constructor, find a method by name
 * and exact parameter types, and invoke it with the shared DbOperator and the caller's
 * ResultCallback. Reflection failures are only printed, and DbManager itself then never calls the
 * callback. buildOrderBy is a separate helper that joins column names and sort directions into an
 * ORDER BY string.
 */
package com.dorrarex.SDK;

import android.content.Context;

import com.dorrarex.SDK.orm.DbOperator;
import com.dorrarex.SDK.orm.IDataItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbManager {
    private static DbManager instance;
    private DbOperator dbOperator;

    private DbManager(Context context) {
        dbOperator = new DbOperator(context);
    }

    /**
     * Only the first call's Context is used to build the DbOperator; later calls ignore their
     * argument and return the same instance.
     */
    public static DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    /**
     * Joins columns with ", " and puts the last direction after the last column. Example: columns
     * {"a","b","c"} with {"asc","desc"} gives "a asc, b, c desc"; with only {"desc"} it gives "a,
     * b, c desc".
     */
    public static String buildOrderBy(String[] columns, String[] is_asc) {
        StringBuilder strOrderby = new StringBuilder("");
        if (is_asc != null && is_asc.length > 0) {
            if (columns != null && columns.length > 0) {
                int cSize = columns.length;
                int asc_Size = is_asc.length;
                for (int i = 0; i < cSize; i++) {
                    // The last column always takes the last direction, whatever the lengths of the
                    // two arrays.
                    if (i == (cSize - 1)) {
                        strOrderby.append(columns[i].toString());
                        strOrderby.append(" ");
                        strOrderby.append(is_asc[asc_Size - 1]);
                    } else {
                        strOrderby.append(columns[i].toString());
                        // Earlier columns get the direction at the same index only while i is at
                        // most asc_Size - 2, so column 0 pairs with is_asc[0] only when there are
                        // at least two directions.
                        if (i <= (asc_Size - 2)) {
                            strOrderby.append(" ");
                            strOrderby.append(is_asc[i]);
                        }
                        strOrderby.append(", ");
                    }
                }
            } else {
                return "";
            }
        } else {
            // With no directions, all columns are joined and a single "asc" is appended at the
            // end: {"a","b"} gives "a, b asc".
            if (columns != null && columns.length > 0) {
                int cSize = columns.length;
                for (int i = 0; i < cSize; i++) {
                    if (i == (cSize - 1)) {
                        strOrderby.append(columns[i].toString());
                    } else {
                        strOrderby.append(columns[i].toString());
                        strOrderby.append(", ");
                    }
                }
                strOrderby.append(" ");
                strOrderby.append("asc");
            } else {
                // Returns null when there are neither columns nor directions, but "" when
                // directions are given without columns.
                return null;
            }
        }
        return strOrderby.toString();
    }

    /*
        插入数据
    @param src 要执行插入操作的对象
    @param cb 操作完成回调方法

    * */
    public void insert(IDataItem src, ResultCallback cb) {
        // Calls the item directly with no reflection or catch, so anything insert throws reaches
        // the caller.
        src.insert(dbOperator, cb);
    }


    /**
     * Passes a null where clause and null arguments to delete, with the same reflective lookup.
     */
    public void deleteAll(Class<?> cls, ResultCallback cb) {
        delete(cls, null, null, cb);
    }


    /**
     * 查询所有数据
     * ResultCallback 回调
     */
    public void findAll(Class<?> cls, ResultCallback cb, boolean distinct) {

        Object obj = null;
        try {
            // getConstructor finds only a public constructor, so each entity class needs a public
            // no-argument one, or NoSuchMethodException is printed and nothing runs.
            obj = cls.getConstructor().newInstance();

            // getDeclaredMethod matches only methods declared on cls itself, not inherited ones,
            // and the parameter types must match exactly, including the primitive boolean.
            Method find = cls.getDeclaredMethod("find", DbOperator.class, String[].class, String.class, String[].class, String.class, ResultCallback.class, boolean.class);
            // Null columns, selection, arguments and order are passed through to the entity's find
            // together with distinct.
            find.invoke(obj, dbOperator, null, null, null, null, cb, distinct);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void findByColumn(Class<?> cls, String column, String value, ResultCallback cb, boolean distinct) {
        Object obj = null;
        try {
            obj = cls.getConstructor().newInstance();

            Method find = cls.getDeclaredMethod("find", DbOperator.class, String[].class, String.class, String[].class, String.class, ResultCallback.class, boolean.class);
            // Builds the selection as column + "=?": column "campaignID" with value "7" passes
            // "campaignID=?" and {"7"}; a null value passes a null argument array.
            find.invoke(obj, dbOperator, null, column + "=?", value == null ? null : new String[]{value}, null, cb, distinct);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void delete(Class<?> cls, String whereClause, String[] whereArgs, ResultCallback cb) {
        Object obj = null;
        try {
            obj = cls.getConstructor().newInstance();

            Method delete = cls.getDeclaredMethod("delete", DbOperator.class, String.class, String[].class, ResultCallback.class);
            delete.invoke(obj, dbOperator, whereClause, whereArgs, cb);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the table name, where columns, arguments, id column and maximum count as given;
     * strMaxCount stays a String here.
     */
    public void deleteBeyondMaxCount(Class<?> cls, String tableName, String[] where, String[] args, String stridColumn, String strMaxCount, ResultCallback cb) {
        Object obj = null;
        try {
            obj = cls.getConstructor().newInstance();

            Method delete = cls.getDeclaredMethod("deleteBeyondMaxCount", DbOperator.class, String.class, String[].class, String[].class, String.class, String.class, ResultCallback.class);
            delete.invoke(obj, dbOperator, tableName, where, args, stridColumn, strMaxCount, cb);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 该方法执行失败不会有回调，异常只打印
     *
     * @param cls     数据实体
     * @param srcList 数据列表
     * @param cb      操作回调
     */
    public void multiInsert(Class<?> cls, List<IDataItem> srcList, ResultCallback cb) {
        Object obj = null;
        try {
            obj = cls.getConstructor().newInstance();

            Method multiInsert = cls.getDeclaredMethod("multiInsert", DbOperator.class, IDataItem[].class, ResultCallback.class);
            // The array is sized from the list and filled in the list's iteration order.
            IDataItem[] dataItems = new IDataItem[srcList.size()];
            Iterator<IDataItem> it = srcList.iterator();
            int i = 0;
            while (it.hasNext()) {
                dataItems[i] = it.next();
                i++;
            }
            multiInsert.invoke(obj, dbOperator, dataItems, cb);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * kv is a raw Map handed unchanged to the entity's update.
     */
    public void update(Class<?> cls, Map kv, String where, String args[], ResultCallback cb) {
        Object obj = null;
        try {
            obj = cls.getConstructor().newInstance();

            Method update = cls.getDeclaredMethod("update", DbOperator.class, Map.class, String.class, String[].class, ResultCallback.class);
            update.invoke(obj, dbOperator, kv, where, args, cb);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * General query; findAll and findByColumn use the same method lookup with some arguments
     * fixed.
     */
    public void find(Class<?> cls, String[] columns, String selection, String[] selectionArgs, String orderBy, ResultCallback cb, boolean distinct) {

        Object obj = null;
        try {
            obj = cls.getConstructor().newInstance();

            Method find = cls.getDeclaredMethod("find", DbOperator.class, String[].class, String.class, String[].class, String.class, ResultCallback.class, boolean.class);
            find.invoke(obj, dbOperator, columns, selection, selectionArgs, orderBy, cb, distinct);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The entity's getCount delivers the count through cb; nothing is returned here.
     */
    public void getCount(Class<?> cls, ResultCallback cb) {
        Object obj = null;
        try {
            obj = cls.getConstructor().newInstance();

            Method getCount = cls.getDeclaredMethod("getCount", DbOperator.class, ResultCallback.class);
            getCount.invoke(obj, dbOperator, cb);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
