/*
 * Opens the app's single SQLite database and builds or migrates its schema one version at a time.
 * onCreate treats a fresh database as an upgrade from version 0. onUpgrade runs the step for the
 * current old version, then calls itself with the old version plus one until that equals the new
 * version.
 */
package com.cynotro.rokk.tool.cache.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final int VERSION_0 = 0;
    public static final int VERSION_1 = 1;
    public static final int VERSION_3 = 3;
    public static final int VERSION_4 = 4;
    public static final int VERSION_5 = 5;

    private static final int DATBASE_VERSION = 6;
    private static final String DATABASE_NAME = "JDDataBaseHelper";

    private static DatabaseHelper instance = null;

    private Context context;

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATBASE_VERSION);
        this.context = context;
    }

    /**
     * Rebuilds the helper when none exists or its stored context is null, using double-checked
     * locking on the TAG string, which is the same object getLock returns.
     */
    public static DatabaseHelper getInstance() {

        if (instance == null || instance.context == null) {
            synchronized (TAG) {
                if (instance == null || instance.context == null) {
                    instance = new DatabaseHelper(AppContextHolder.getContext());
                }
            }
        }

        return instance;
    }

    public synchronized Object getLock() {
        return TAG;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.logWithTag(TAG, "hashCode:" + db.hashCode());
        onUpgrade(db, VERSION_0, DATBASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ends the recursion; each call below raises oldVersion by one, so the chain stops once it
        // reaches newVersion.
        if (oldVersion == newVersion) {
            return;
        }

        // A version without a case does nothing and the chain moves on. For example, upgrading
        // from 4 to 6: the version 4 step alters MaskInfoTable, the version 5 step creates the
        // ChatIndexDao, ChatMsgDao and ContactsTable tables, then 6 equals 6 and the chain
        // returns.
        switch (oldVersion) {
            case VERSION_1: {
                MaskInfoTable.createTable(db);
                MaskCateInfoTable.createTable(db);
                break;
            }
            case VERSION_4: {
                MaskInfoTable.upgradeTable(db, oldVersion, newVersion);
                break;
            }
            case VERSION_5: {
                ChatIndexDao.createTable(db);
                ChatMsgDao.createTable(db);
                ContactsTable.createTable(db);
                break;
            }
        }

        onUpgrade(db, oldVersion + 1, newVersion);
    }
}
