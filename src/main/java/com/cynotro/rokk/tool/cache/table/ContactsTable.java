/*
 * Caches one raw contact id and one version number per contact in a SQLite table where raw_id is
 * unique. Writes build per-contact content values and pass them to the inherited upsert, matched
 * on raw_id. Reads come back in one of two forms: ContactRecord objects through readRows and
 * queryList, or a raw_id-to-version map through loadVersions. loadVersions holds the inherited
 * lock, takes the database from the shared DatabaseHelper and closes both cursor and database when
 * it finishes.
 */
package com.cynotro.rokk.tool.cache.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.homepage.contacts.ContactRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ContactsTable extends SqliteTable<ContactRecord> {

    private static final String TABLE_NAME = "ContactsTable";
    private static final String ID_COLUMN = "id";
    private static final String RAW_ID_COLUMN = "raw_id";
    private static final String VERSION_COLUMN = "version";

    /**
     * raw_id is UNIQUE, so each raw contact id has at most one row; the autoincrement id is never
     * read back by this class.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists "
            + TABLE_NAME
            + " ( "
            + ID_COLUMN + " integer primary key autoincrement, "
            + RAW_ID_COLUMN + " text UNIQUE, "
            + VERSION_COLUMN + " integer "
            + " ) ";


    private static ContactsTable instance;


    private ContactsTable() {
    }


    /**
     * Lazily builds the single instance with double-checked locking on the class object; the inner
     * null check stops two threads that both saw null from creating two instances.
     */
    public static ContactsTable getInstance() {
        if (instance == null) {
            synchronized (ContactsTable.class) {
                if (instance == null) {
                    instance = new ContactsTable();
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


    @Override
    protected ContentValues toContentValues(ContactRecord data) {
        ContentValues cv = new ContentValues();
        cv.put(RAW_ID_COLUMN, data.rawContactId);
        cv.put(VERSION_COLUMN, data.version);
        return cv;
    }

    /**
     * Adds nothing when the cursor is null or empty; otherwise walks every row in cursor order and
     * sets only rawContactId and version on each new ContactRecord.
     */
    @Override
    protected void readRows(ArrayList<ContactRecord> dataList, Cursor cursor) throws JSONException {
        if (cursor == null) {
            return;
        }

        if (!cursor.moveToFirst()) {
            return;
        }

        int rawIDINdex = cursor.getColumnIndex(RAW_ID_COLUMN);
        int versionIndex = cursor.getColumnIndex(VERSION_COLUMN);
        do {
            ContactRecord mask = new ContactRecord();
            mask.rawContactId = cursor.getString(rawIDINdex);
            mask.version = cursor.getLong(versionIndex);
            dataList.add(mask);
        } while (cursor.moveToNext());
    }


    /*******************************************************
     *
     * 对外接口
     *
     ******************************************************/

    public void saveAll(List<ContactRecord> contacts) {
        // Each record gets its own upsert call, matched on that record's raw_id.
        for (ContactRecord contact : contacts) {
            upsert(TABLE_NAME, RAW_ID_COLUMN + " = ?", new String[]{contact.rawContactId}, toContentValues(contact));
        }
    }

    /**
     * Builds the same two columns as toContentValues, but straight from a raw_id-to-version map;
     * for example, the entry "12" -> 3L becomes raw_id "12" and version 3, matched on raw_id "12".
     */
    public void saveVersions(Map<String, Long> contacts) {
        Set<String> rawIDs = contacts.keySet();
        for (String rawID : rawIDs) {
            String whereClause = RAW_ID_COLUMN + " = ?";
            String[] whereArgs = new String[]{rawID};
            ContentValues cv = new ContentValues();
            cv.put(RAW_ID_COLUMN, rawID);
            cv.put(VERSION_COLUMN, contacts.get(rawID));
            upsert(TABLE_NAME, whereClause, whereArgs, cv);
        }
    }

    public List<ContactRecord> loadAll() {
        return queryList(TABLE_NAME, null, null, null, null);
    }

    /**
     * Reads every row under the inherited lock into a raw_id-to-version map; a null or empty
     * cursor gives an empty map.
     */
    public Map<String, Long> loadVersions() {
        synchronized (lock) {
            Map<String, Long> versions = new HashMap<>();
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
                if (cursor == null) {
                    return versions;
                }

                if (!cursor.moveToFirst()) {
                    return versions;
                }

                int rawIDIndex = cursor.getColumnIndex(RAW_ID_COLUMN);
                int versionIndex = cursor.getColumnIndex(VERSION_COLUMN);
                do {
                    String rawID = cursor.getString(rawIDIndex);
                    long version = cursor.getLong(versionIndex);
                    versions.put(rawID, version);
                } while (cursor.moveToNext());

                return versions;
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db.isOpen()) {
                    db.close();
                }
            }
            return versions;
        }
    }

    public void clear() {
        // A null where clause and null arguments target every row.
        delete(TABLE_NAME, null, null);
    }


}
