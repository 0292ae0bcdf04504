/*
 * Message envelope parsed from JSON text by BackstageService and routed by MessageDispatcher.
 * msgType picks which payload field the dispatcher reads. msgTime serves both as the staleness
 * check against app start and as the duplicate key.
 */
package com.cynotro.rokk.backstage;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.rokk.datatype.ChatAcceptInfo;
import com.cynotro.rokk.datatype.ChatLikeInfo;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.FriendMsgInfo;
import com.cynotro.rokk.datatype.RoomInfo;

public class MqttMsgInfo extends BaseType {
    // 消息类型
    static public final int TYPE_CHAT_FRIEND_APPLY = 5;
    // 聊天(视频)消息类型
    static public final int TYPE_CHAT_VIDEO_FRIEND = 0;
    static public final int TYPE_CHAT_VIDEO_RANDOM = 1;
    static public final int TYPE_CHAT_VIDEO_ACCEPT = 2;
    static public final int TYPE_CHAT_VIDEO_LIKE = 3;
    static public final int TYPE_CHAT_VIDEO_ROBOT = 4;

    /**
     * The values 0 to 6 and 100 must stay distinct because the dispatcher's switch uses them as
     * case labels. dispatchPush compares 5 and 6 as decimal strings against the pushed msgType
     * text.
     */
    static public final int TYPE_MESSAGE_SYSTEM = 100;
    static public final int TYPE_MESSAGE_USERCHAT = 6;
    /**
     * Kept as text; the user-chat path copies it into the chat payload and parses it as an
     * integer.
     */
    public String msgID;
    /**
     * Used as the duplicate key in the dispatcher and copied into chat payloads.
     */
    public long msgTime;
    public int msgDisplay;
    public String msgTitle;
    public String msgDesc;
    public int msgType; // 消息类型
    public RoomInfo roomInfo;
    public ChatAcceptInfo chatAcceptInfo;
    public ChatLikeInfo chatLikeInfo;
    public FriendMsgInfo friendMsgInfo;

    /**
     * Filled for TYPE_MESSAGE_USERCHAT; its userInfo must be present for dispatch to notify
     * listeners.
     */
    public ChatMsgInfo privateMsgInfo;

    @Override
    public String toString() {
        String result;
        // friendMsgInfo, privateMsgInfo, msgID and msgTime are left out of this text.
        result = super.toString() +
                "; msgType=" + msgType +
                "; msgTitle=" + msgTitle +
                "; msgDesc=" + msgDesc +
                "; roomInfo=" + roomInfo +
                "; chatAcceptInfo=" + chatAcceptInfo +
                "; chatLikeInfo=" + chatLikeInfo;
        return result;
    }
}
