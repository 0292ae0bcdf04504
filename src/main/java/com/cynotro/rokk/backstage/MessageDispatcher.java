/*
 * Process-wide router for server messages. dispatch first drops any message whose msgTime was
 * already seen. It then switches on msgType, checks or fills in the payload, and calls the
 * matching notify method. That method walks the registered listeners and calls those implementing
 * the matching sub-interface. dispatchPush handles push data passed as a Bundle: it opens a screen
 * and, for chats, also notifies chat listeners.
 */
package com.cynotro.rokk.backstage;

import android.os.Bundle;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.datatype.ChatAcceptInfo;
import com.cynotro.rokk.datatype.ChatLikeInfo;
import com.cynotro.rokk.datatype.ChatMsgInfo;
import com.cynotro.rokk.datatype.FriendMsgInfo;
import com.cynotro.rokk.datatype.RoomInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.friend.FriendRequestActivty;
import com.cynotro.rokk.homepage.message.MessageChatActivity;
import com.cynotro.rokk.protocol.message.HttpReadUserMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageDispatcher {

    private static MessageDispatcher instance = null;

    /**
     * Listeners of every kind share one list, so an object implementing several sub-interfaces
     * gets each matching event. Adding the same object twice makes it called twice, and remove
     * takes out only its first occurrence.
     */
    private List<MessageListener> listeners = new ArrayList<>();
    /**
     * Holds the msgTime values already dispatched. The set is only ever added to, so it grows for
     * the life of the process, and two different messages with equal msgTime count as one.
     */
    private HashSet<Long> receivedMsgTimes = new HashSet<>();

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                instance = new MessageDispatcher();
            }
        }
        return instance;
    }

    /**
     * Marker type with no methods; the notify methods pick receivers with instanceof checks on its
     * sub-interfaces.
     */
    public interface MessageListener {
    }

    public interface RandomRoomListener extends MessageListener {
        void onRandomRoom(RoomInfo roomInfo);
    }

    public interface FriendRoomListener extends MessageListener {
        void onFriendRoom(RoomInfo roomInfo);
    }

    public interface ChatAcceptListener extends MessageListener {
        void onChatAccept(ChatAcceptInfo chatAcceptInfo);
    }

    public interface ChatLikeListener extends MessageListener {
        void onChatLike(ChatLikeInfo chatLikeInfo);
    }

    public interface FriendMsgListener extends MessageListener {
        void onFriendMsg(FriendMsgInfo friendMsgInfo);
    }

    public interface ChatMsgListener extends MessageListener {
        void onChatMsg(ChatMsgInfo chatMsgInfo);
    }


    public static void dispatchPush(final Bundle data) {
        // A missing msgType yields "-1", which matches neither branch, so nothing happens. Types
        // are compared as decimal text, e.g. "6" for TYPE_MESSAGE_USERCHAT and "5" for
        // TYPE_CHAT_FRIEND_APPLY.
        String msgType = data.getString("msgType", "-1");
        if (String.valueOf(MqttMsgInfo.TYPE_MESSAGE_USERCHAT).equals(msgType)) {
            // The chat payload arrives as JSON under privateMsgInfo and is parsed into
            // ChatMsgInfo; its userInfo chooses which chat to open.
            final ChatMsgInfo msgInfo = JsonUtil.fromJson(data.getString("privateMsgInfo"), ChatMsgInfo.class);
            Logger.logDebug("msgInfo=" + msgInfo.content);
            MessageChatActivity.start(BaseActivity.getTopActivity(), msgInfo.userInfo);
            // 延迟100ms后通知聊天消息
            BaseActivity.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI handler and goes through the singleton, after the chat screen
                    // start has been requested.
                    getInstance().notifyChatMsg(msgInfo);
                }
            }, 100);
        } else if (String.valueOf(MqttMsgInfo.TYPE_CHAT_FRIEND_APPLY).equals(msgType)) {
            // A friend request push only opens the request screen; no listener is notified here.
            FriendRequestActivty.start(BaseActivity.getTopActivity());
        }
    }

    /**
     * Each notify method scans every listener in order, skipping null entries and listeners of
     * other kinds; with none matching, the event is simply not delivered.
     */
    private void notifyChatAccept(ChatAcceptInfo chatAcceptInfo) {
        for (MessageListener listener : listeners) {
            if (null != listener && listener instanceof ChatAcceptListener) {
                ((ChatAcceptListener) listener).onChatAccept(chatAcceptInfo);
            }
        }
    }

    private void notifyChatLike(ChatLikeInfo chatLikeInfo) {
        for (MessageListener listener : listeners) {
            if (null != listener && listener instanceof ChatLikeListener) {
                ((ChatLikeListener) listener).onChatLike(chatLikeInfo);
            }
        }
    }

    private void notifyChatMsg(ChatMsgInfo chatMsgInfo) {
        for (MessageListener listener : listeners) {
            if (null != listener && listener instanceof ChatMsgListener) {
                ((ChatMsgListener) listener).onChatMsg(chatMsgInfo);
            }
        }
    }

    private void notifyFriendMsg(FriendMsgInfo friendMsgInfo) {
        for (MessageListener listener : listeners) {
            if (null != listener && listener instanceof FriendMsgListener) {
                ((FriendMsgListener) listener).onFriendMsg(friendMsgInfo);
            }
        }
    }

    private void notifyRandomRoom(RoomInfo roomInfo) {
        for (MessageListener listener : listeners) {
            if (null != listener && listener instanceof RandomRoomListener) {
                ((RandomRoomListener) listener).onRandomRoom(roomInfo);
            }
        }
    }

    private void notifyFriendRoom(RoomInfo roomInfo) {
        for (MessageListener listener : listeners) {
            if (null != listener && listener instanceof FriendRoomListener) {
                ((FriendRoomListener) listener).onFriendRoom(roomInfo);
            }
        }
    }

    public void dispatch(MqttMsgInfo msgInfo) {
        // HashSet.add returns false for a repeat, so a message whose msgTime equals an earlier one
        // stops here before its type is examined.
        if (!receivedMsgTimes.add(msgInfo.msgTime)) {
            Logger.logDebug("msg already received");
            return;
        }
        switch (msgInfo.msgType) {
            case MqttMsgInfo.TYPE_CHAT_VIDEO_RANDOM:
                Logger.logDebug("msgInfo.msgType=TYPE_CHAT_VIDEO_RANDOM");
                if (msgInfo.roomInfo == null) {
                    Logger.logWarning("roomInfo=null");
                    break;
                }
                // Marks the room as a random match before listeners see it; the friend case below
                // sets the same flag to true.
                msgInfo.roomInfo.isFriend = false;
                notifyRandomRoom(msgInfo.roomInfo);
                break;

            case MqttMsgInfo.TYPE_CHAT_VIDEO_FRIEND:
                Logger.logDebug("msgInfo.msgType=TYPE_CHAT_VIDEO_FRIEND");
                if (msgInfo.roomInfo == null) {
                    Logger.logWarning("roomInfo=null");
                    break;
                }
                msgInfo.roomInfo.isFriend = true;
                notifyFriendRoom(msgInfo.roomInfo);
                break;

            case MqttMsgInfo.TYPE_MESSAGE_SYSTEM:
                Logger.logDebug("msgInfo.msgType=TYPE_MESSAGE_SYSTEM");
                // System messages are only logged.
                break;

            case MqttMsgInfo.TYPE_CHAT_FRIEND_APPLY:
                Logger.logDebug("msgInfo.msgType=TYPE_CHAT_FRIEND_APPLY");
                // 好友申请类型的消息
                notifyFriendMsg(msgInfo.friendMsgInfo);
                break;

            case MqttMsgInfo.TYPE_CHAT_VIDEO_ACCEPT:
                Logger.logDebug("msgInfo.msgType=TYPE_CHAT_VIDEO_ACCEPT");
                ChatAcceptInfo chatAcceptInfo = msgInfo.chatAcceptInfo;
                if (chatAcceptInfo == null) {
                    Logger.logWarning("chatAcceptInfo=null");
                    break;
                }
                notifyChatAccept(chatAcceptInfo);
                if (chatAcceptInfo.roomInfo != null) {
                    chatAcceptInfo.roomInfo.isFriend = true;
                }
                break;

            case MqttMsgInfo.TYPE_CHAT_VIDEO_LIKE:
                Logger.logDebug("msgInfo.msgType=TYPE_CHAT_VIDEO_LIKE");
                notifyChatLike(msgInfo.chatLikeInfo);
                break;

            case MqttMsgInfo.TYPE_CHAT_VIDEO_ROBOT:
                Logger.logDebug("msgInfo.msgType=TYPE_CHAT_VIDEO_ROBOT");
                // Robot rooms go to the random-room listeners, with roomInfo passed on as
                // received.
                notifyRandomRoom(msgInfo.roomInfo);
                break;

            case MqttMsgInfo.TYPE_MESSAGE_USERCHAT:
                Logger.logDebug("msgInfo.msgType=TYPE_MESSAGE_USERCHAT");
                // Both levels must be present because the chat tag below comes from
                // userInfo.userID.
                if (msgInfo.privateMsgInfo == null || msgInfo.privateMsgInfo.userInfo == null) {
                    Logger.logWarning("privateMsgInfo or userInfo=null");
                    break;
                }
                // Copies the envelope's time and id into the chat payload and tags it with the
                // userInfo's userID, so listeners get a self-contained ChatMsgInfo.
                msgInfo.privateMsgInfo.msgTime = msgInfo.msgTime;
                msgInfo.privateMsgInfo.msgId = msgInfo.msgID;
                msgInfo.privateMsgInfo.msgTag = msgInfo.privateMsgInfo.userInfo.userID;
                notifyChatMsg(msgInfo.privateMsgInfo);
                try {
                    // Passes 3 and the parsed msgID twice. Integer.valueOf throws on a non-numeric
                    // id; that exception and any failure of the call are caught, so dispatch still
                    // completes.
                    HttpReadUserMessage.readUserMessage(3, Integer.valueOf(msgInfo.msgID), Integer.valueOf(msgInfo.msgID));
                } catch (Exception e) {

                }
                break;

            default:
                Logger.logDebug("msgInfo=" + msgInfo);
                break;
        }
    }

    /**
     * Listeners stay registered until removed, and the dispatcher holds a strong reference to each
     * one.
     */
    public void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

}
