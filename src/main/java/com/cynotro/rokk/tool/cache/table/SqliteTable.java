/*
 * Base class for the app's table helpers, running SQLite operations through `DatabaseHelper` on
 * behalf of typed subclasses. Subclasses supply `toContentValues` to turn an object into a row and
 * `readRows` to turn a cursor back into objects. Every helper holds the lock obtained from
 * `DatabaseHelper`, so operations from all tables run one at a time. Most helpers open the
 * database, act, and close both cursor and database in a finally block. They log exceptions
 * instead of throwing them and report failure through false, null or an empty list.
 */
package com.cynotro.rokk.tool.cache.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynotro.common.debug.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class SqliteTable<T> {

    /**
     * The lock comes from `DatabaseHelper`, so it is shared by every table instance. It is fetched
     * at construction, so `DatabaseHelper` must be usable before any subclass is created.
     */
    final Object lock = DatabaseHelper.getInstance().getLock();

    public SqliteTable() {
        //空构造函数
    }

    protected abstract ContentValues toContentValues(T t);

    /**
     * Unlike the other readers, this returns the live cursor without closing the database. The
     * caller must close the cursor. The result is null if the query throws.
     */
    public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            try {
                cursor = db.query(tableName, projection, selection, selectionArgs, null, null, null);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return cursor;
    }

    protected List<T> queryList(String tableName, String selection, String[] selectionArgs, String orderBy, String limit) {
        synchronized (lock) {
            ArrayList<T> result = new ArrayList<T>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            Cursor cursor = null;
            try {
                // `limit` is passed straight into the SQL `LIMIT` clause. Null means no limit, and
                // "0 , 20" means offset 0 with at most 20 rows.
                cursor = db.query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
                readRows(result, cursor);
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The database is closed after each call, so the next operation reopens it through
                // `DatabaseHelper`.
                if (db.isOpen()) {
                    db.close();
                }
            }
            return result;
        }
    }

    protected abstract void readRows(ArrayList<T> result, Cursor cursor) throws JSONException;

    /**
     * Runs on the database the caller passes in and never closes it; that database stays the
     * caller's to manage.
     */
    protected boolean execSql(SQLiteDatabase database, String sql) {
        Logger.logDebug("cmdStr=" + sql);
        boolean result = false;
        synchronized (lock) {
            try {
                database.execSQL(sql);
                result = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return result;
    }

    public boolean update(String tableName, ContentValues values,
                          String whereClause, String[] whereArgs) {
        boolean result = false;
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                // True only when at least one row changed. A where clause that matches nothing
                // gives false, as an error does.
                result = db.update(tableName, values, whereClause, whereArgs) > 0;
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return result;
    }

    protected boolean delete(String tableName, String selection, String[] selectionArgs) {
        boolean result = false;
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                result = db.delete(tableName, selection, selectionArgs) > 0;
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * 找到要更新的内容，没有的话，就插入
     * @param tableName
     * @param selection
     * @param selectionArgs
     * @param values
     * @return
     */
    protected boolean upsert(String tableName, String selection, String[] selectionArgs,
                             ContentValues values) {
        boolean result = false;
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            Cursor cursor = null;
            try {
                // The existence check and the following write both run under the shared lock. No
                // other helper call can interleave between them, though no database transaction is
                // used.
                cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = db.update(tableName, values, selection, selectionArgs) > 0;
                } else {
                    // `insert` returns -1 on failure and a row id otherwise, hence the `>= 0`
                    // test.
                    result = db.insert(tableName, null, values) >= 0;
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (cursor != null)
                    cursor.close();

                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * 在一个事务中批量插入数据
     * @param tableName
     * @param values
     * @return
     */
    protected boolean insertAll(String tableName, ContentValues[] values) {
        // Starts true, so an empty array commits nothing and still returns true. Only an exception
        // sets it false.
        boolean result = true;
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues cv : values) {
                    db.insert(tableName, null, cv);
                }
                // If any insert throws, this is skipped, and `endTransaction` rolls back every row
                // of the batch.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.logException(e);
                result = false;
            } finally {
                db.endTransaction();
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * 按照规则 精确查找一行数据
     * @param tableName
     * @param selection
     * @param selectionArgs
     * @return
     */
    protected T queryFirst(String tableName, String selection, String[] selectionArgs) {
        synchronized (lock) {
            Cursor cursor = null;
            T result = null;
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            try {
                // `LIMIT 0, 1` reads at most one row. The method returns null when nothing matches
                // or the query fails.
                cursor = db.query(tableName, null, selection, selectionArgs, null, null, null," 0, 1 ");
                ArrayList<T> list = new ArrayList<T>();
                readRows(list, cursor);
                if (!list.isEmpty()) {
                    result = list.get(0);
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (cursor != null)
                    cursor.close();

                if (db.isOpen()) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * 判断表中是否存在记录
     * @param tableName
     * @param selection
     * @param selectionArgs
     * @return
     */
    protected boolean exists(String tableName, String selection, String[] selectionArgs) {
        boolean result = false;
        synchronized (lock) {
            Cursor cursor = null;
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            try {
                // All columns are fetched just to test whether one row exists.
                cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
                if(cursor != null){
                    if(!cursor.moveToFirst()){
                        // The finally block still runs after these returns, so the cursor and
                        // database are closed on every path. A null cursor falls through to false.
                        return false;
                    }
                    return true;
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (cursor != null)
                    cursor.close();

                if (db.isOpen()) {
                    db.close();
                }
            }
            return result;
        }
    }

}
