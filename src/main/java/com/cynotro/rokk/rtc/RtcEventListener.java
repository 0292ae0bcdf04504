/*
 * Callbacks through which the RTC manager passes selected engine events up to the app: user joins
 * and drops, the first decoded remote video, parsed stream messages and leaving the channel.
 */
package com.cynotro.rokk.rtc;

import com.cynotro.rokk.videochat.ChatStreamMessage;

import io.agora.rtc.IRtcEngineEventHandler;

public interface RtcEventListener {
    void onUserJoined(int uid, int elapsed);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onStreamMessage(ChatStreamMessage message);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats state);

    void onUserOffline(int uid, int reason);

    void onConnectionChanged(int type);
}
