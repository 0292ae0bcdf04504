/*
 * Checks the app's local SQLite database and its DAOs under Robolectric. Before each test, the
 * static instance field of the helper and of each DAO is nulled by reflection, so every test opens
 * a new database. The tests cover the tables created on a fresh install when the chat index opens
 * the database first. They also check chat index rows kept one per chat id, messages paged
 * backwards by time and deleted per peer, masks saved only when their resources are ready, and
 * category version checks.
 */
package com.cynotro.rokk.tool.cache.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.MaskCategoryInfo;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.homepage.messageindex.MessageIndexItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The local database ("JDDataBaseHelper"): its tables on a fresh install and the DAOs that store
 * and read rows the way the chat list, the chat screen and the mask store use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDatabaseTest {

    @Before
    public void freshInstall() throws Exception {
        // The application context is set before any DAO or helper is touched.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // each test is a new install: forget the singletons an earlier test opened
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, MaskInfoTable.class, MaskCateInfoTable.class,
                ChatIndexDao.class, ChatMsgDao.class, ContactsTable.class}) {
            // getDeclaredField throws NoSuchFieldException if any listed class lacks a static
            // field named instance, which would fail every test here.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // A null instance makes the next getInstance build a new object instead of reusing one
            // bound to an earlier test's database.
            f.set(null, null);
        }
    }

    @Test
    public void freshInstallCreatesEveryTableWhenOpenedThroughTheChatList() {
        // the chat list is the first to open the database, before any mask code has run
        assertTrue(ChatIndexDao.getInstance().listByUserId("7").isEmpty());

        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        assertEquals(6, db.getVersion());
        List<String> tables = new ArrayList<>();
        // sqlite_master has one row per schema object; filtering on type table leaves out indexes
        // and views.
        Cursor c = db.rawQuery("select name from sqlite_master where type = ?", new String[]{"table"});
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : new String[]{"MaskInfoTable", "MaskCateInfoTable", "ChatIndexTable", "ChatMsgTable", "ContactsTable"}) {
            // A missing table fails with the names that were found in the message.
            assertTrue(table + " in " + tables, tables.contains(table));
        }
        Cursor columns = db.rawQuery("pragma table_info(MaskInfoTable)", null);
        List<String> names = new ArrayList<>();
        while (columns.moveToNext()) {
            names.add(columns.getString(columns.getColumnIndex("name")));
        }
        columns.close();
        assertTrue(names.contains("faceShapePoints"));
    }

    @Test
    public void chatListKeepsOneRowPerChatNewestFirstAndAReadChatStaysListed() {
        ChatIndexDao dao = ChatIndexDao.getInstance();
        // Rows are keyed by chat id: the second 7_42 replaces the first, so user 7 has two chats,
        // and 7_42 at time 400 sorts ahead of 7_43 at 300.
        dao.save(indexItem("7_42", "7", 100, 3));
        dao.save(indexItem("7_43", "7", 300, 1));
        // chatTag 8 belongs to another user, so listByUserId("7") leaves it out.
        dao.save(indexItem("8_42", "8", 200, 1));
        dao.save(indexItem("7_42", "7", 400, 4)); // same chat again: updated, not added

        List<MessageIndexItemInfo> list = dao.listByUserId("7");
        assertEquals(2, list.size());
        assertEquals("7_42", list.get(0).chatId);
        assertEquals(4, list.get(0).unreadMsgCnt);

        // a row click: the item read back from the table is zeroed and marked read
        MessageIndexItemInfo item = list.get(0);
        item.unreadMsgCnt = 0;
        dao.markRead(item);
        list = dao.listByUserId("7");
        assertEquals(2, list.size());
        assertEquals(0, list.get(0).unreadMsgCnt);

        // list.get(1) is 7_43, the older chat, by the time order checked above.
        assertTrue(dao.remove(list.get(1)));
        assertEquals(1, dao.listByUserId("7").size());
        // An empty chat id matches no row, so the delete reports false.
        assertFalse(dao.deleteByChatId(""));
    }

    @Test
    public void chatMessagesPageBackwardsByTimeAndAreDeletedPerPeer() {
        ChatMsgDao dao = ChatMsgDao.getInstance();
        assertTrue(dao.save(message("m1", "42", 100, "hello")));
        assertTrue(dao.save(message("m2", "42", 200, "how are you")));
        assertTrue(dao.save(message("m3", "42", 300, "bye")));
        assertTrue(dao.save(message("m4", "43", 150, "other chat")));
        assertTrue(dao.save(message("m2", "42", 200, "edited"))); // same id: one row
        // Peer 42 now holds m0 (50), m1 (100), m2 (200, edited) and m3 (300); listBefore("42",
        // 300, 10) takes times strictly below 300, newest first, so m3 is left out and m0 comes
        // last though saved last.
        assertTrue(dao.save(message("m0", "42", 50, "fetched late"))); // older, stored last

        List<ChatMsgInfo> older = dao.listBefore("42", 300, 10);
        assertEquals(3, older.size());
        assertEquals("m2", older.get(0).msgId);
        assertEquals("edited", older.get(0).content);
        assertEquals("m1", older.get(1).msgId);
        assertEquals("m0", older.get(2).msgId);
        // Four rows of peer 42 are older than 1000; the limit of 1 returns one.
        assertEquals(1, dao.listBefore("42", 1000, 1).size());

        // Only peer 42's rows go; m4 on peer 43 stays.
        assertTrue(dao.deleteByTag("42"));
        assertTrue(dao.listBefore("42", 1000, 10).isEmpty());
        assertEquals(1, dao.listBefore("43", 1000, 10).size());
    }

    @Test
    public void masksAreStoredOnlyWhenReadyAndCategoriesReportNewVersions() {
        MaskInfoTable masks = MaskInfoTable.getInstance();
        MaskInfo mask = new MaskInfo();
        mask.maskID = "11";
        mask.name = "cat";
        mask.faceShapePoints = "1,2,3";
        // isResReady is still false, so nothing is stored.
        assertFalse(masks.saveIfReady(mask));
        mask.isResReady = true;
        assertTrue(masks.saveIfReady(mask));
        mask.name = "cat 2";
        // Saving the same maskID again updates the row: loadAll gives one mask carrying the new
        // name and the stored faceShapePoints.
        assertTrue(masks.saveIfReady(mask));
        List<MaskInfo> all = masks.loadAll();
        assertEquals(1, all.size());
        assertEquals("cat 2", all.get(0).name);
        assertEquals("1,2,3", all.get(0).faceShapePoints);
        assertTrue(masks.delete(mask));
        assertTrue(masks.loadAll().isEmpty());

        MaskCateInfoTable categories = MaskCateInfoTable.getInstance();
        assertFalse(categories.needsUpdate(category("30000", 1))); // first seen: stored
        // Version 2 is above the version 1 seen first, so an update is reported.
        assertTrue(categories.needsUpdate(category("30000", 2)));
        assertFalse(categories.needsUpdate(category("30000", 1)));
        // After saveInfo stores version 2, asking with 2 reports no update.
        assertTrue(categories.saveInfo(category("30000", 2)));
        assertFalse(categories.needsUpdate(category("30000", 2)));
    }

    /**
     * chatTag carries the owning user's id, which listByUserId selects on.
     */
    private static MessageIndexItemInfo indexItem(String chatId, String myUserId, long time, int unread) {
        MessageIndexItemInfo item = new MessageIndexItemInfo();
        item.chatId = chatId;
        item.chatTag = myUserId;
        item.lastMsgTime = time;
        item.unreadMsgCnt = unread;
        item.lastMessage = "text " + time;
        return item;
    }

    /**
     * msgTag carries the peer id, which listBefore and deleteByTag select on.
     */
    private static ChatMsgInfo message(String id, String peer, long time, String content) {
        ChatMsgInfo msg = new ChatMsgInfo();
        msg.msgId = id;
        msg.msgTag = peer;
        msg.msgTime = time;
        msg.type = ChatMsgInfo.TYPE_TEXT;
        msg.content = content;
        return msg;
    }

    private static MaskCategoryInfo category(String id, int version) {
        MaskCategoryInfo info = new MaskCategoryInfo();
        info.categoryID = id;
        info.version = version;
        return info;
    }
}
