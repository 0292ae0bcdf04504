/*
 * Stores and sends the messages of a conversation. It reads pages of stored messages through
 * ChatMsgDao, saves messages there, and posts a message to another user over HTTP.
 */
package com.cynotro.rokk.homepage.message;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.message.HttpSendUserMessage;
import com.cynotro.rokk.tool.cache.table.ChatMsgDao;

import java.util.List;

import org.json.JSONObject;

public class ChatMessageRepository {
    public static final int PAGE_SIZE = 30;

    /**
     * 读取最近的聊天记录
     */
    public List<ChatMsgInfo> loadRecentMessages(String tag) {
        // The first page is bounded by the current time and holds up to PAGE_SIZE (30) entries as
        // counted by the DAO.
        return loadMessages(tag, System.currentTimeMillis(), PAGE_SIZE);
    }

    /**
     * 指定消息时间,加载指定数量的消息
     *
     * @param startTime 开始时间
     * @param count     加载数量
     * @return 消息列表
     */
    public List<ChatMsgInfo> loadMessages(String tag, long startTime, int count) {
        // Delegates to ChatMsgDao.listBefore with the tag, the time bound and the count; that call
        // decides the ordering of the result.
        List<ChatMsgInfo> infoList = ChatMsgDao.getInstance().listBefore(tag, startTime, count);
        return infoList;
    }

    /**
     * 保存/更新消息信息
     *
     * @param chatMsg 消息
     */
    public void saveMessage(ChatMsgInfo chatMsg) {
        ChatMsgDao.getInstance().save(chatMsg);
    }

    /**
     * 发送单条消息到指定用户
     */
    public void sendMessage(UserInfo userInfo, ChatMsgInfo chatMsg, ResponseListener<BaseType> listener) {
        try {
            // Round-trips the message through JSON text to get a JSONObject for the request. If
            // serialization or parsing throws, the exception is only logged and no request is
            // sent.
            String jsonStr = JsonUtil.toJson(chatMsg);
            JSONObject chatMsgObj = new JSONObject(jsonStr);
            HttpSendUserMessage.sendUserMessage(3, userInfo.userID, chatMsgObj, listener);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


}
