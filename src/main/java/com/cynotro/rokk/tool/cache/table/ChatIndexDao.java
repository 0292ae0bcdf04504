/*
 * Stores one index row per chat in `ChatIndexTable`, keyed by a unique `chat_id`, for listing
 * recent conversations. Each row keeps a few plain columns used for filtering and ordering, plus
 * the whole `MessageIndexItemInfo` serialized as JSON in `chat_info`. `toContentValues` builds the
 * row and `readRows` rebuilds objects from that JSON. The inherited `SqliteTable` helpers run the
 * actual SQL under the shared database lock. A single lazily created instance is used through
 * `getInstance`.
 */
package com.cynotro.rokk.tool.cache.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.homepage.messageindex.MessageIndexItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChatIndexDao extends SqliteTable<MessageIndexItemInfo> {

    private static final String TAG = ChatIndexDao.class.getSimpleName();

    private static ChatIndexDao instance;

    private ChatIndexDao(){

    }

    public static ChatIndexDao getInstance() {
        // Double-checked creation: the second null test inside the lock stops two threads that
        // both passed the first test from each building an instance.
        if (instance == null) {
            synchronized (ChatIndexDao.class) {
                if (instance == null) {
                    instance = new ChatIndexDao();
                }
            }
        }
        return instance;
    }

    private static final String TABLE_NAME = "ChatIndexTable";

    private static final String COL_ID = "id";

    private static final String COL_CHAT_ID = "chat_id";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_LAST_MESSAGE = "last_message";
    private static final String COL_LAST_MSG_TIME = "last_msg_time";
    private static final String COL_UNREAD_COUNT = "unread_msgcnt";
    private static final String COL_CHAT_INFO = "chat_info";

    public static void createTable(SQLiteDatabase db) {
        // The `UNIQUE` on `chat_id` lets `save` treat the chat id as the row key. `unread_msgcnt`
        // starts at 0 when an insert omits it.
        String sql = "create table if not exists ChatIndexTable ( " +
                "id integer primary key autoincrement, " +
                "chat_id text UNIQUE, " +
                "user_id text, " +
                "last_message text, " +
                "last_msg_time integer, " +
                "unread_msgcnt integer DEFAULT 0, " +
                "chat_info text " +
                " ) ";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    @Override
    protected ContentValues toContentValues(final MessageIndexItemInfo chatIndexSimpleInfo) {
        // A null info yields null values. `save` and `markRead` check for null before calling
        // this, since they go on to use the result.
        if (chatIndexSimpleInfo == null) {
            String msg = "info=null";
            Logger.logDebug(msg);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(COL_CHAT_ID, chatIndexSimpleInfo.chatId);
        // The `user_id` column holds the object's `chatTag`, which is the value `listByUserId`
        // filters on.
        values.put(COL_USER_ID, chatIndexSimpleInfo.chatTag);
        values.put(COL_LAST_MESSAGE, chatIndexSimpleInfo.lastMessage);
        values.put(COL_LAST_MSG_TIME, chatIndexSimpleInfo.lastMsgTime);
        values.put(COL_UNREAD_COUNT, chatIndexSimpleInfo.unreadMsgCnt);
        values.put(COL_CHAT_INFO, JsonUtil.toJson(chatIndexSimpleInfo));
        return values;
    }

    @Override
    protected void readRows(ArrayList<MessageIndexItemInfo> result, Cursor cursor) throws JSONException {
        if (cursor != null && cursor.moveToFirst()) {
            // The column index is looked up once and reused for every row. Rows whose JSON parses
            // to null are skipped. A malformed JSON string throws out of the loop, and `queryList`
            // keeps the rows already added.
            int index = cursor.getColumnIndex(COL_CHAT_INFO);
            do {
                final String strInfo = cursor.getString(index);
                MessageIndexItemInfo chatIndexSimpleInfo = new Gson().fromJson(strInfo, MessageIndexItemInfo.class);
                if (chatIndexSimpleInfo != null) {
                    // chatTag is transient, so it is not in the JSON: take it from its column
                    chatIndexSimpleInfo.chatTag = cursor.getString(cursor.getColumnIndex(COL_USER_ID));
                    result.add(chatIndexSimpleInfo);
                }
            } while (cursor.moveToNext());
        }
    }

    public boolean deleteByChatId(final String chatId) {
        // An empty or null chat id returns false without touching the database. Otherwise the
        // result is true only if at least one row was removed.
        if (TextUtils.isEmpty(chatId)) {
            String msg = "chatId is empty";
            Logger.logDebug(msg);
            return false;
        }
        String where = COL_CHAT_ID + " = ?";
        return this.delete(TABLE_NAME, where, new String[]{chatId});
    }

    /**
     * 通过用户ID来查找聊天记录索引
     * @param tag
     * @return
     */
    public List<MessageIndexItemInfo> listByUserId(String tag) {
        String where = COL_USER_ID + " = ? ";
        // Chats with the newest last message come first.
        String order = COL_LAST_MSG_TIME + " desc ";
        return this.queryList(TABLE_NAME, where, new String[]{tag}, order, null);
    };

    /**
     * 保存一个最近聊天消息
     * @param info
     * @return
     */
    public boolean save(final MessageIndexItemInfo info) {
        if (info == null) {
            return false;
        }
        final String deleteWhere = COL_CHAT_ID + " = ?";
        // Matches on `chat_id`: an existing row is overwritten with the new values, and otherwise
        // a new row is inserted.
        return upsert(TABLE_NAME, deleteWhere, new String[]{info.chatId},
                toContentValues(info));
    }

    public boolean remove(final MessageIndexItemInfo info) {
        if (info == null) {
            String msg = "info is null";
            Logger.logDebug(msg);
            return false;
        }
        return deleteByChatId(info.chatId);
    }

    public void markRead(final MessageIndexItemInfo info) {
        if (info == null) {
            String msg = "info is null";
            Logger.logDebug(msg);
            return;
        }
        String[] selectionArgs = {info.chatId};
        // The full row is rewritten with the unread column forced to 0. `chat_info` still holds
        // the object's own `unreadMsgCnt`, and that field is what `readRows` returns.
        final ContentValues values = toContentValues(info);
        values.put(COL_UNREAD_COUNT, 0);
        final String updateWhere = COL_CHAT_ID + " = ?";
        final boolean result = update(TABLE_NAME, values, updateWhere, selectionArgs);
        final String msg = "result=" + result;
        Logger.logDebug(msg);
    }

}
