/*
 * Caches mask category records in a SQLite table keyed by a unique category id. Each record is
 * written as separate columns plus a full Gson JSON copy, but readRows rebuilds objects only from
 * that JSON copy. saveInfo and needsUpdate both pass converted values to the inherited upsert,
 * matched on the category id. needsUpdate also compares the stored version with the incoming one.
 */
package com.cynotro.rokk.tool.cache.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynotro.rokk.datatype.MaskCategoryInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class MaskCateInfoTable extends SqliteTable<MaskCategoryInfo> {

    private static final String TABLE_NAME = "MaskCateInfoTable";
    private static final String ID_COLUMN = "id";
    private static final String MASK_CATE_ID_COLUMN = "mask_cate_id";
    private static final String TITLE_COLUMN = "title";
    private static final String ICON_URL_COLUMN = "iconUrl";
    private static final String VERSION_COLUMN = "version";
    private static final String INFO_COLUMN = "mask_cate_info";

    private static final String CREATE_TABLE_SQL = "create table if not exists "
            + TABLE_NAME
            + " ( "
            + ID_COLUMN + " integer primary key autoincrement, "
            + MASK_CATE_ID_COLUMN + " text UNIQUE, "
            + TITLE_COLUMN + " text, "
            + ICON_URL_COLUMN + " text, "
            + VERSION_COLUMN + " integer, "
            + INFO_COLUMN + " text "
            + " ) ";


    private static MaskCateInfoTable instance;

    private static final String TAG = MaskCateInfoTable.class.getSimpleName();

    private MaskCateInfoTable() {
    }

    /**
     * Double-checked lazy singleton that locks on the TAG string.
     */
    public static MaskCateInfoTable getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new MaskCateInfoTable();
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

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * A null record gives null values. If Gson serialization throws, the exception is dropped and
     * the values are returned without the mask_cate_info column.
     */
    @Override
    protected ContentValues toContentValues(MaskCategoryInfo data) {
        if (data == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put(MASK_CATE_ID_COLUMN, data.categoryID);
        cv.put(TITLE_COLUMN, data.title);
        cv.put(ICON_URL_COLUMN, data.iconUrl);
        cv.put(VERSION_COLUMN, data.version);

        try {
            com.google.gson.Gson g = new com.google.gson.Gson();
            cv.put(INFO_COLUMN, g.toJson(data));
        } catch (Exception e) {
        }
        return cv;
    }

    /**
     * Only the mask_cate_info JSON is parsed; the title, iconUrl and version columns are not read,
     * so they exist only as stored copies. A row whose JSON is null parses to null and is skipped.
     */
    @Override
    protected void readRows(ArrayList<MaskCategoryInfo> dataList, Cursor cursor) throws JSONException {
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
            MaskCategoryInfo data = g.fromJson(json, MaskCategoryInfo.class);
            if (data != null) {
                dataList.add(data);
            }

        } while (cursor.moveToNext());
    }


    /**
     * Returns the inherited upsert's result, matched on the record's category id.
     */
    public boolean saveInfo(MaskCategoryInfo info) {
        String whereClause = MASK_CATE_ID_COLUMN + " = ?";
        String[] whereArgs = new String[]{info.categoryID};
        return upsert(TABLE_NAME, whereClause, whereArgs, toContentValues(info));
    }

    /**
     * Returns true only when a stored row exists and its version differs, for example stored 3
     * against incoming 4; in that case the incoming record is not saved. When no row matches, the
     * record is stored and false is returned, so a category seen for the first time never reports
     * an update.
     */
    public boolean needsUpdate(MaskCategoryInfo info) {
        String whereClause = MASK_CATE_ID_COLUMN + " = ?";
        String[] whereArgs = new String[]{info.categoryID};
        MaskCategoryInfo categoryInfo = queryFirst(TABLE_NAME, whereClause, whereArgs);

        boolean needsUpdate;
        if (categoryInfo != null) {
            needsUpdate = categoryInfo.version != info.version;
        } else {
            needsUpdate = false;
            upsert(TABLE_NAME, whereClause, whereArgs, toContentValues(info));
        }

        return needsUpdate;
    }

}
