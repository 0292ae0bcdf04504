/*
 * Stores individual chat messages in `ChatMsgTable`, one row per unique `msg_id`. The `user_id`
 * column holds the message's `msgTag` and is used to group a conversation. Each row also carries
 * the full `ChatMsgInfo` serialized as JSON in `json_info`, and `readRows` rebuilds messages from
 * that column alone. `listBefore` pages backwards through a conversation by time. Saves and
 * deletes go through the locked helpers in `SqliteTable`, and a single lazily created instance is
 * shared through `getInstance`.
 */
package com.cynotro.rokk.tool.cache.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.rokk.datatype.ChatMsgInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChatMsgDao extends SqliteTable<ChatMsgInfo> {

    private static final String TAG = ChatMsgDao.class.getSimpleName();

    private static ChatMsgDao instance;

    private ChatMsgDao() {
    }

    public static ChatMsgDao getInstance() {
        if (instance == null) {
            synchronized (ChatMsgDao.class) {
                // The second null check under the class lock keeps racing threads from creating
                // two instances.
                if (instance == null) {
                    instance = new ChatMsgDao();
                }
            }
        }
        return instance;
    }

    private static final String TABLE_NAME = "ChatMsgTable";

    private static final String COL_ID = "id";

    private static final String COL_MSG_ID = "msg_id";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_MSG_CONTENT = "msg_content";
    private static final String COL_MSG_TIME = "msg_time";

    private static final String COL_CALL_INFO = "callinfo";
    private static final String COL_USER_INFO = "userinfo";
    private static final String COL_JSON_INFO = "json_info";

    /**
     * 创建ChatMsgTable数据库表
     *
     * @param db
     */
    public static void createTable(final SQLiteDatabase db) {
        final String sql = "create table if not exists ChatMsgTable ( " +
                "id integer primary key autoincrement, " +
                "msg_id text UNIQUE, " +
                "user_id text, " +
                "msg_content text, " +
                "msg_time integer, " +
                "callinfo text, " +
                "userinfo text, " +
                "json_info text " +
                " ) ";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    @Override
    protected ContentValues toContentValues(ChatMsgInfo info) {
        if (info == null) {
            final String msg = "info=null";
            Logger.logDebug(msg);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(COL_MSG_ID, info.msgId);
        // The message tag goes into `user_id`, which `listByTag`, `listBefore` and `deleteByTag`
        // filter on.
        values.put(COL_USER_ID, info.msgTag);
        values.put(COL_MSG_CONTENT, info.content);
        values.put(COL_MSG_TIME, info.msgTime);

        // Readers rely only on this JSON copy; the separate columns exist for the where and order
        // clauses.
        values.put(COL_JSON_INFO, JsonUtil.toJson(info));
        return values;
    }

    public List<ChatMsgInfo> listBefore(String chatTag, long time, int limit) {
        String msg = "chatTag=" + chatTag + "; msgTime=" + TimeUtils.formatTime(time) + "; num="
                + limit;
        Logger.logDebug(msg);

        // The strict `<` excludes messages at exactly the given time. Passing the oldest `msgTime`
        // from one page therefore returns the next older page.
        String where = COL_USER_ID + " = ? and " + COL_MSG_TIME + " < ? ";
        // Newest msg_time first, the same order the msg_time cursor pages by.
        String order = COL_MSG_TIME + " desc ";
        // `LIMIT 0, n` means offset 0 and at most n rows. For example, a limit of 20 with time T
        // gives up to the 20 newest messages sent before T.
        String clim = " 0 , " + limit;

        // The time is bound as a string. Because the column has integer affinity, SQLite still
        // compares it numerically.
        return queryList(TABLE_NAME, where, new String[]{chatTag, String.valueOf(time)}, order, clim);
    }

    @Override
    protected void readRows(ArrayList<ChatMsgInfo> result, Cursor cursor) throws JSONException {
        if (cursor != null && cursor.moveToFirst()) {
            // The JSON column index is read once and reused for each row. Null parse results are
            // skipped, and a parse exception ends the read with the rows collected so far.
            int index = cursor.getColumnIndex(COL_JSON_INFO);
            do {
                final String strInfo = cursor.getString(index);
                ChatMsgInfo chatMessageInfo = new Gson().fromJson(strInfo, ChatMsgInfo.class);
                if (chatMessageInfo != null) {
                    result.add(chatMessageInfo);
                }
            } while (cursor.moveToNext());
        }
    }

    public boolean deleteByTag(final String tag) {
        // An empty tag returns false before any SQL runs, so a blank tag cannot delete messages.
        if (TextUtils.isEmpty(tag)) {
            String msg = "tag is empty";
            Logger.logDebug(msg);
            return false;
        }
        final String where = COL_USER_ID + " = ?";
        // Removes every message of the conversation with this tag. The result is true if any row
        // was deleted.
        return delete(TABLE_NAME, where, new String[]{tag});
    }

    /**
     * 把相同tag的消息，从数据库中取出来
     *
     * @param tag
     * @return
     */
    public List<ChatMsgInfo> listByTag(String tag) {
        String where = COL_USER_ID + " = ?";
        // Newest msg_time comes first, as in listBefore.
        String orderBy = COL_MSG_TIME + " DESC";
        return queryList(TABLE_NAME, where, new String[]{tag}, orderBy, null);
    }

    public boolean save(ChatMsgInfo info) {
        if (info == null) {
            String msg = "info=null";
            Logger.logDebug(msg);
            return false;
        }
        final String where = COL_MSG_ID + " = ?";
        // Upserts by `msg_id`: an existing message is overwritten and a new one is inserted.
        boolean result = upsert(TABLE_NAME, where, new String[]{info.msgId},
                toContentValues(info));
        String msg = "result=" + result;
        Logger.logDebug(msg);
        return result;
    }

    public boolean remove(ChatMsgInfo info) {
        if (info == null) {
            return false;
        }
        String where = COL_MSG_ID + " = ?";
        // Unlike `deleteByTag`, there is no empty check here. The result is true only if a row
        // with this `msg_id` was removed.
        return delete(TABLE_NAME, where, new String[]{info.msgId});
    }

}
