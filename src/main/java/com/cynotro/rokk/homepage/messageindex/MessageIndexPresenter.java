/*
 * Loads data for a MessageIndexListView and ignores every error callback. The constructor
 * schedules the first load 200 ms later on the UI handler: both unread counts and a full chat-list
 * refresh. A refresh reads the local chat index on a pool thread and passes it to setItems on the
 * UI handler. It then fetches up to 50 user messages from the server, groups them by sender and
 * prepends them. Those fetched messages are then marked read on the server.
 */
package com.cynotro.rokk.homepage.messageindex;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.UserMsgInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.message.HttpGetUnreadMessageCnt;
import com.cynotro.rokk.protocol.message.HttpGetUserMessage;
import com.cynotro.rokk.protocol.message.HttpReadUserMessage;
import com.cynotro.rokk.tool.MsgCounter;
import com.cynotro.rokk.tool.cache.table.ChatIndexDao;
import com.cynotro.rokk.tool.cache.table.ChatMsgDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageIndexPresenter {

    private MessageIndexListView view;

    public MessageIndexPresenter(MessageIndexListView view) {
        this.view = view;

        BaseActivity.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUnreadCount(2);
                loadUnreadCount(100);
                loadChatList(true);
            }
        }, 200L);
    }

    /**
     * msgType 2 goes to removeItemAt and msgType 100 to updateItemAt, and both also add the count
     * to MsgCounter; other types get no handling.
     */
    void loadUnreadCount(final int msgType) {
        HttpGetUnreadMessageCnt.UnreadMessageCntRequest request = new HttpGetUnreadMessageCnt.UnreadMessageCntRequest();
        request.msgType = msgType;
        new HttpGetUnreadMessageCnt().execute(request, new ResponseListener<HttpGetUnreadMessageCnt.ResultData>() {
            @Override
            public void onSuccess(HttpGetUnreadMessageCnt.ResultData data) {

                if (msgType == 2) {
                    view.removeItemAt(data.messageCnt);
                    MsgCounter.addCount(data.messageCnt);
                } else if (msgType == 100) {
                    view.updateItemAt(data.messageCnt);
                    MsgCounter.addCount(data.messageCnt);
                }

            }

            @Override
            public void onBizError(int code, String msg) {
            }

            @Override
            public void onHttpError(int code, String msg) {
            }
        });
    }

    /**
     * Requests up to 50 type 3 messages from sort value 0. It prepends the grouped entries, then
     * marks read the range between setReadStartValue and setReadEndValue from the response.
     */
    public void loadUserMessages() {

        HttpGetUserMessage.UserMessageRequest request = new HttpGetUserMessage.UserMessageRequest();
        request.msgType = 3;
        request.baseSortValue = 0L;
        request.requestCnt = 50;
        new HttpGetUserMessage().execute(request, new ResponseListener<HttpGetUserMessage.ResultData>() {
            @Override
            public void onSuccess(HttpGetUserMessage.ResultData data) {
                List<MessageIndexItemInfo> items = buildChatList(data.msgInfoList);
                view.prependItems(items);
                HttpReadUserMessage.readUserMessage(3, data.setReadStartValue, data.setReadEndValue);
            }

            @Override
            public void onBizError(int code, String msg) {

            }

            @Override
            public void onHttpError(int code, String msg) {

            }
        });
    }

    /**
     * Sorts the messages oldest first, in place. Each message is stored with its tag, id and time
     * filled in, then grouped by sender id, and each group keeps the newest message with a count
     * of all of them. For example, three messages from one sender at times 1, 2 and 3 give one
     * entry with the time-3 text and unreadMsgCnt 3.
     */
    private List<MessageIndexItemInfo> buildChatList(List<UserMsgInfo> msgInfoList) {
        Map<String, MessageIndexItemInfo> itemMap = new HashMap<>();

        Collections.sort(msgInfoList, new Comparator<UserMsgInfo>() {
            @Override
            public int compare(UserMsgInfo o1, UserMsgInfo o2) {
                return Long.compare(o1.msgTime, o2.msgTime);
            }
        });


        for (UserMsgInfo msgInfo : msgInfoList) {
            msgInfo.privateMsgInfo.msgTag = msgInfo.privateMsgInfo.userInfo.userID;
            msgInfo.privateMsgInfo.msgId = msgInfo.msgID;
            msgInfo.privateMsgInfo.msgTime = msgInfo.msgTime;
            ChatMsgDao.getInstance().save(msgInfo.privateMsgInfo);

            MessageIndexItemInfo itemInfo = toIndexItem(msgInfo.privateMsgInfo);
            String key = msgInfo.privateMsgInfo.userInfo.userID;
            if (!itemMap.containsKey(key)) {
                Logger.logDebug("key=" + key);
                itemInfo.unreadMsgCnt = 1;
                itemMap.put(key, itemInfo);
            } else {
                MessageIndexItemInfo oldItem = itemMap.get(key);

                int unreadTotal = oldItem.unreadMsgCnt;
                // Input is sorted ascending, so a later message replaces the entry unless its time
                // equals the old one; a tie keeps the older entry's text.
                if (oldItem.lastMsgTime < itemInfo.lastMsgTime) {
                    itemInfo.unreadMsgCnt = unreadTotal + 1;
                    itemMap.put(key, itemInfo);
                } else {
                    oldItem.unreadMsgCnt = unreadTotal + 1;
                }
            }
        }

        List<MessageIndexItemInfo> chatItemList = new ArrayList<>(itemMap.values());
        Logger.logDebug("chatItemList=" + Arrays.toString(chatItemList.toArray()));
        // Oldest first, so prependItems adds the newest chat last.
        Collections.sort(chatItemList, new Comparator<MessageIndexItemInfo>() {
            @Override
            public int compare(MessageIndexItemInfo o1, MessageIndexItemInfo o2) {
                return Long.compare(o1.lastMsgTime, o2.lastMsgTime);
            }
        });
        Logger.logDebug("chatItemList=" + Arrays.toString(chatItemList.toArray()));

        return chatItemList;
    }

    /**
     * Expects msgTime to be filled in already, as buildChatList does just before calling this.
     */
    private MessageIndexItemInfo toIndexItem(ChatMsgInfo chatMsg) {
        MessageIndexItemInfo item = new MessageIndexItemInfo();
        item.chatId = MessageIndexItemInfo.genarateChatId(chatMsg.userInfo.userID);
        item.chatTag = UserAccountManager.getInstance().getUserId();
        item.lastMessage = chatMsg.content;
        item.userInfo = chatMsg.userInfo;
        item.lastMsgTime = chatMsg.msgTime;
        item.unreadMsgCnt = 1;
        return item;
    }

    /**
     * With refresh true the stored list replaces the view's items and triggers loadUserMessages.
     * With false the same full stored list is appended.
     */
    public void loadChatList(final boolean refresh) {
        ThreadPoolManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<MessageIndexItemInfo> msgInfos =
                        ChatIndexDao.getInstance().listByUserId(UserAccountManager.getInstance().getUserId());
                Logger.logDebug("msgInfos=" + Arrays.toString(msgInfos.toArray()));
                BaseActivity.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh) {
                            view.setItems(msgInfos);
                            loadUserMessages();
                        } else {
                            view.appendItems(msgInfos);
                        }
                    }
                });
            }
        });
    }


}
