/*
 * Keeps a chat session alive. start sends the enchat request with the chat type and id and queues
 * a heartbeat. While mActive is true, each heartbeat message sends an alive notice and queues the
 * next one 10 seconds later. stop clears the flag, drops the queued heartbeat and sends the dechat
 * request. start, stop, sendLike and each heartbeat all send whatever mChatId holds at that
 * moment.
 */
package com.cynotro.rokk.videochat;

import android.os.Handler;
import android.os.Message;

import com.cynotro.common.tool.WeakHandler;
import com.cynotro.rokk.protocol.videochat.DeChat;
import com.cynotro.rokk.protocol.videochat.HttpEnChat;
import com.cynotro.rokk.protocol.videochat.LikeChat;
import com.cynotro.rokk.protocol.videochat.NotifyAlive;

/**
 * <b>聊天心跳管理器</b>
 * <p>
 * 1. 开启心跳，并告诉后台聊天类型（enchat接口）<br/>
 * 2. 循环发送存活心跳（notify接口）<br/>
 * 3. 关闭心跳<br/>
 */
public class ChatHeartbeat {

    private static final int HEARTBEAT_INTERVAL_MS = 10 * 1000;                 // 10秒

    private static final int MSG_HEARTBEAT = 0;

    private boolean mActive = false;
    private String mChatId;

    public ChatHeartbeat() {
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    // Clearing queued copies first leaves at most one heartbeat pending, even when
                    // both setChatId and start have queued one.
                    mHandler.removeMessages(MSG_HEARTBEAT);

                    if (mActive) {
                        sendHeartbeat();
                        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_INTERVAL_MS);
                    }
                    break;
            }
            return true;
        }
    };

    private void sendHeartbeat() {
        NotifyAlive.sendAlive(mChatId);
    }

    /**
     * Declared after mCallback because field initializers run in order; declared earlier, it would
     * be built with a null callback.
     */
    private Handler mHandler = new WeakHandler(mCallback);

    public void stop() {
        mActive = false;
        mHandler.removeMessages(MSG_HEARTBEAT);
        DeChat.sendDeChat(mChatId);

    }

    public void start(int type) {
        mActive = true;
        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_INTERVAL_MS);
        HttpEnChat.sendEnChat(type, mChatId);
    }

    public void setChatId(String id) {
        mChatId = id;
        // Queues a heartbeat, but that heartbeat sends nothing unless start has set mActive.
        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_INTERVAL_MS);
    }

    public void sendLike(boolean like){
        LikeChat.sendLike(mChatId,like);

    }

    /**
     * 取消排队中的心跳
     */
    public void cancelPending(){
        mHandler.removeCallbacksAndMessages(null);
    }
}
