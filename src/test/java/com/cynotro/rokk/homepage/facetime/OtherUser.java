package com.cynotro.rokk.homepage.facetime;

import com.cynotro.common.datacenter.network.ApiRequest;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;
import com.cynotro.rokk.protocol.videochat.CallFriend;
import com.cynotro.rokk.protocol.videochat.EnMatch;
import com.cynotro.rokk.protocol.videochat.HandleChatRequest;
import com.cynotro.rokk.protocol.videochat.HandleFriendChatRequest;
import com.cynotro.rokk.protocol.videochat.LikeChat;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The other side of a match or a call: another user of the stand-in server on another phone,
 * acting through the app's protocol classes, reading the MQTT messages the server sends to its
 * topic, with its own engine of the video-call stand-in. Make it before the app opens a video
 * chat (the stand-in's static destroy() ends the engine made last, which must be the app's).
 */
class OtherUser {

    final HttpEmailLoginAccount.Data login;
    final String id;
    /** What its video engine saw: "joined", "offline". */
    final List<String> seen = new ArrayList<>();
    private final AppHost host;
    private final RtcEngine engine;

    OtherUser(AppHost host, String name, int sex) throws InterruptedException {
        this.host = host;
        login = host.otherUser(name, sex, true);
        id = login.userInfo.userID;
        engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                seen.add("joined");
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                seen.add("offline");
            }
        });
    }

    /** Asks the user to be friends, and the user (on the user's phone) asks back. */
    void befriend(HttpEmailLoginAccount.Data user) throws InterruptedException {
        HttpApplyFriend.ApplyFriendRequest request = new HttpApplyFriend.ApplyFriendRequest();
        request.targetUserID = user.userInfo.userID;
        call(new HttpApplyFriend(), request);
        request = new HttpApplyFriend.ApplyFriendRequest();
        request.targetUserID = id;
        host.call(user, new HttpApplyFriend(), request);
    }

    void enMatch(int gender) throws InterruptedException {
        EnMatch.EnMatchRequest request = new EnMatch.EnMatchRequest();
        request.choiceGender = gender;
        call(new EnMatch(), request);
    }

    void answerMatch(String userId, boolean yes) throws InterruptedException {
        HandleChatRequest.HandleChatParams request = new HandleChatRequest.HandleChatParams();
        request.targetUserId = userId;
        request.isAccept = yes ? 1 : 0;
        call(new HandleChatRequest(), request);
    }

    void like(String userId) throws InterruptedException {
        LikeChat.LikeChatRequest request = new LikeChat.LikeChatRequest();
        request.targetUserId = userId;
        request.isLike = 1;
        call(new LikeChat(), request);
    }

    void callFriend(String userId) throws InterruptedException {
        CallFriend.CallFriendRequest request = new CallFriend.CallFriendRequest();
        request.targetUserId = userId;
        call(new CallFriend(), request);
    }

    void answerCall(String userId, boolean yes) throws InterruptedException {
        HandleFriendChatRequest.HandleFriendChatParams request = new HandleFriendChatRequest.HandleFriendChatParams();
        request.targetUserId = userId;
        request.isAccept = yes ? 1 : 0;
        call(new HandleFriendChatRequest(), request);
    }

    /**
     * Joins the video channel of the room the server sent last: a match, a call to this user, or
     * the answer to this user's call.
     */
    void joinRoom() {
        JsonObject room = null;
        for (JsonObject message : messages()) {
            JsonObject answer = message.getAsJsonObject("chatAcceptInfo");
            JsonObject sent = answer == null ? message.getAsJsonObject("roomInfo") : answer.getAsJsonObject("roomInfo");
            room = sent == null ? room : sent;
        }
        engine.leaveChannel();
        engine.joinChannel(null, room.get("roomID").getAsString(), "", 0);
    }

    void leaveRoom() {
        engine.leaveChannel();
    }

    /** The last MQTT message of the type that the server sent to this user, or null. */
    JsonObject lastMessage(int msgType) {
        JsonObject last = null;
        for (JsonObject message : messages()) {
            last = message.get("msgType").getAsInt() == msgType ? message : last;
        }
        return last;
    }

    /** The MQTT messages the server sent to this user's topic, in order. */
    private List<JsonObject> messages() {
        String prefix = "MQTT publish to rokk/user/" + id + ": ";
        List<JsonObject> messages = new ArrayList<>();
        for (String line : host.server.logLines()) {
            if (line.startsWith(prefix)) {
                messages.add(JsonParser.parseString(line.substring(prefix.length())).getAsJsonObject());
            }
        }
        return messages;
    }

    private void call(ApiRequest<?, ?> protocol, RequestParams params) throws InterruptedException {
        host.call(login, protocol, params);
    }
}
