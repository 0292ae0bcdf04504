/*
 * Holds one chat thread's row data for the message index list and builds chat IDs; toString
 * appends the JSON form produced by JsonUtil to the inherited string.
 */
package com.cynotro.rokk.homepage.messageindex;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.UserInfo;

public class MessageIndexItemInfo extends BaseType {
    public String chatId;                   // 聊天线程的ID
    public long lastMsgTime = 0;            // 消息的最后活跃时间
    public UserInfo userInfo;               // 与自己聊天的用户的信息
    public int unreadMsgCnt = 0;            // 未读消息的数量
    public String lastMessage;              // 消息内容,或消息类型
    /**
     * Marked transient, so Java serialization skips it.
     */
    public transient String chatTag;        // 聊天的标签
    public boolean isDraft;                // 是否有未发送的草稿

    /**
     * @param userID 接收者ID
     */
	public static String genarateChatId(String userID) {
		// Joins the current user's ID, an underscore and the other user's ID, so current user u1
		// chatting with u2 gives u1_u2; the result depends on which account is active.
		return UserAccountManager.getInstance().getUserId() + "_" + userID;
	}
	
	@Override
	public String toString() {
		return super.toString() + JsonUtil.toJson(this);
	}
}
