/*
 * Caches mask records in a SQLite table keyed by a unique mask id. Selected fields are stored as
 * columns, together with a JSON copy of the whole record made by JsonUtil. Reading parses only
 * that JSON copy with Gson, so the separate columns serve as stored copies. saveIfReady writes
 * only records whose resources are marked ready, and deletes go through the inherited delete for
 * either one mask id or the whole table.
 */
package com.cynotro.rokk.tool.cache.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.datatype.MaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MaskInfoTable extends SqliteTable<MaskInfo> {

    private static final String TABLE_NAME = "MaskInfoTable";

    private static final String ID_COLUMN = "id";
    private static final String MASK_ID_COLUMN = "mask_id";
    private static final String NAME_COLUMN = "name";
    private static final String RES_URL_COLUMN = "resUrl";
    private static final String THUMBNAIL_URL_COLUMN = "thumbnialUrl";
    private static final String IS_RECOMMEND_COLUMN = "isRecommend";
    private static final String FILTER_TYPE_COLUMN = "filterType";
    private static final String CACHE_PATH_COLUMN = "cachePath";
    private static final String IS_RES_READY_COLUMN = "isResReady";
    private static final String FACE_SHAPE_POINTS_COLUMN = "faceShapePoints";
    private static final String INFO_COLUMN = "mask_info";
    private static final String CREATE_TABLE_SQL = "create table if not exists "
            + TABLE_NAME
            + " ( "
            + ID_COLUMN + " integer primary key autoincrement, "
            + MASK_ID_COLUMN + " text UNIQUE, "
            + NAME_COLUMN + " text, "
            + RES_URL_COLUMN + " text, "
            + THUMBNAIL_URL_COLUMN + " text, "
            + FILTER_TYPE_COLUMN + " integer, "
            + CACHE_PATH_COLUMN + " text, "
            + IS_RECOMMEND_COLUMN + " integer, "
            + IS_RES_READY_COLUMN + " integer, "
            + FACE_SHAPE_POINTS_COLUMN + " text, "
            + INFO_COLUMN + " text "
            + " ) ";


    private static MaskInfoTable instance;

    private static final String TAG = MaskInfoTable.class.getSimpleName();

    private MaskInfoTable() {
    }

    /**
     * Double-checked lazy singleton that locks on the TAG string; upgradeTable also goes through
     * it to reach the inherited execSql.
     */
    public static MaskInfoTable getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new MaskInfoTable();
                }
            }
        }

        return instance;
    }

    /**
     * SQL语句创建表
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Only the step from version 4 does anything: it adds the faceShapePoints text column to the
     * existing table. Every other version falls to the default and changes nothing.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case DatabaseHelper.VERSION_4: {
                getInstance().execSql(db, "alter table " + TABLE_NAME + " add " + FACE_SHAPE_POINTS_COLUMN + " text");
                break;
            }
            default:
                break;
        }
    }


    /**
     * isResReady is stored as 1 or 0 because the column is an integer; the whole record is also
     * stored as JSON in mask_info, and that column is all readRows reads back.
     */
    @Override
    protected ContentValues toContentValues(MaskInfo data) {
        if (data == null) {
            return null;
        }

        ContentValues cv = new ContentValues();
        cv.put(MASK_ID_COLUMN, data.maskID);
        cv.put(NAME_COLUMN, data.name);
        cv.put(RES_URL_COLUMN, data.resUrl);
        cv.put(THUMBNAIL_URL_COLUMN, data.thumbnialUrl);
        cv.put(IS_RECOMMEND_COLUMN, data.isRecommend);
        cv.put(FILTER_TYPE_COLUMN, data.filterType);
        cv.put(CACHE_PATH_COLUMN, data.cachePath);
        cv.put(IS_RES_READY_COLUMN, data.isResReady ? 1 : 0);
        cv.put(FACE_SHAPE_POINTS_COLUMN, data.faceShapePoints);
        cv.put(INFO_COLUMN, JsonUtil.toJson(data));
        return cv;
    }

    /**
     * A null or empty cursor adds nothing; a row whose JSON is null parses to null and is skipped.
     */
    @Override
    protected void readRows(ArrayList<MaskInfo> dataList, Cursor cursor) throws JSONException {
        if (cursor == null) {
            return;
        }

        if (!cursor.moveToFirst()) {
            return;
        }

        int infoIndex = cursor.getColumnIndex(INFO_COLUMN);
        do {
            String json = cursor.getString(infoIndex);
            com.google.gson.Gson g = new com.google.gson.Gson();
            MaskInfo data = g.fromJson(json, MaskInfo.class);
            if (data != null) {
                dataList.add(data);
            }
        } while (cursor.moveToNext());
    }

   /*******************************************************
    *
    * 对外接口
    *
    ******************************************************/

    public List<MaskInfo> loadAll() {
        return queryList(TABLE_NAME, null, null, null, null);
    }

    /**
     * A null record, or one whose resources are not ready, is rejected with false before any
     * database call; otherwise the result is the inherited upsert's, matched on maskID.
     */
    public boolean saveIfReady(MaskInfo info) {
        if (info == null || !info.isResReady) {
            return false;
        }

        String whereClause = MASK_ID_COLUMN + " = ?";
        String[] whereArgs = new String[]{info.maskID};

        return upsert(TABLE_NAME, whereClause, whereArgs, toContentValues(info));
    }

    /**
     * A null where clause and null arguments delete every row.
     */
    public boolean clear() {
        return delete(TABLE_NAME, null, null);
    }

    /**
     * Overloads the inherited delete to remove only the row whose mask_id equals the record's
     * maskID; a null record returns false without touching the database.
     */
    public boolean delete(MaskInfo maskInfo) {
        if (maskInfo == null) {
            return false;
        }

        String whereClause = MASK_ID_COLUMN + " = ?";
        String[] whereArgs = new String[]{maskInfo.maskID};

        return delete(TABLE_NAME, whereClause, whereArgs);
    }

}
