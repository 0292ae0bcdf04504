package com.cynotro.rokk.homepage.facetime;

import static com.cynotro.rokk.AppHost.classes;
import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static com.cynotro.rokk.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.friend.FriendActivity;
import com.cynotro.rokk.homepage.search.SearchActivity;
import com.cynotro.rokk.profilepage.ProfileOtherActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.videochat.CallIncomingctivity;
import com.cynotro.rokk.videochat.VideoChatActivity;
import com.cynotro.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Friend calls: one out from a search result, accepted into a video chat with its keep-alive and
 * hang-up; incoming ones ringing once (even with the home page started twice), one accepted (the
 * caller's hang-up ends it), one from another friend declined as busy during that chat, one
 * declined by a swipe; and one out from a profile that nobody answers.
 */
public class FriendCallTest extends AppTest {

    private OtherUser bob;
    private HttpEmailLoginAccount.Data ann;
    private String annId;

    @Before
    public void annAndBobAreFriends() throws Exception {
        bob = new OtherUser(host, "Bob", 0);
        ann = host.otherUser("Ann", 1, true);
        annId = ann.userInfo.userID;
        bob.befriend(ann);
    }

    @Test
    public void callFromASearchResultIsAcceptedIntoAVideoChat() throws Exception {
        SearchActivity search = searchBob(host.startSignedIn(ann));
        tap(((RecyclerView) search.findViewById(R.id.search_list)).getChildAt(0).findViewById(R.id.search_videochat));
        host.follow();
        ChatCallingActivity calling = (ChatCallingActivity) host.top();
        assertTrue(texts(calling).contains("Bob"));
        assertTrue(host.runUntil(() -> bob.lastMessage(0) != null, 3000));
        assertEquals(annId, bob.lastMessage(0).getAsJsonObject("roomInfo").getAsJsonObject("targetUserInfo").get("userID").getAsString());

        bob.answerCall(annId, true);
        assertTrue(host.runUntil(() -> host.top() instanceof VideoChatActivity, 5000));
        VideoChatActivity chat = (VideoChatActivity) host.top();
        bob.joinRoom();
        assertTrue(host.runUntil(() -> bob.seen.contains("joined"), 3000));
        // No countdown with a friend; the chat is kept alive every 10 s.
        String room = bob.lastMessage(0).getAsJsonObject("roomInfo").get("roomID").getAsString();
        assertTrue(host.runUntil(() -> host.server.logLines().contains("chat " + room + " alive from " + annId), 12000));

        tap(chat.findViewById(R.id.chat_exit_btn));
        assertTrue(host.runUntil(() -> host.top() == search && bob.seen.contains("offline"), 3000));
        StandInServer.Chat record = host.server.chats().get(0);
        assertTrue(record.userA.equals(annId) && record.leaveTime > record.enterTime);
    }

    @Test
    public void incomingCallsRingOnceOneIsAcceptedTheOthersDeclined() throws Exception {
        OtherUser cara = new OtherUser(host, "Cara", 1);
        cara.befriend(ann);
        HomePageActivity home = host.startSignedIn(ann);
        // A tap on a notification starts the app's home page once more: calls still ring once.
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity && host.top() != home, 10000));
        host.run(1000);

        bob.callFriend(annId);
        assertTrue(host.runUntil(() -> host.top() instanceof CallIncomingctivity, 3000));
        Activity ringing = host.top();
        assertTrue(texts(ringing).contains("Bob"));
        host.run(500);
        assertEquals(1, Collections.frequency(classes(host.reached()), CallIncomingctivity.class));
        tap(ringing.findViewById(R.id.call_accept));
        assertTrue(host.runUntil(() -> host.top() instanceof VideoChatActivity, 5000));
        Activity chat = host.top();
        bob.joinRoom();
        assertTrue(host.runUntil(() -> bob.seen.contains("joined"), 3000));

        // Busy in that chat: Cara's call is declined without ringing.
        cara.callFriend(annId);
        assertTrue(host.runUntil(() -> isAnswer(cara.lastMessage(2), annId, 0), 3000));
        assertEquals(chat, host.top());

        // Bob hangs up: Ann's chat ends.
        bob.leaveRoom();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 3000));

        // Bob again: a swipe up declines.
        bob.callFriend(annId);
        assertTrue(host.runUntil(() -> host.top() instanceof CallIncomingctivity && host.top() != ringing, 3000));
        host.swipe(host.top().getWindow().getDecorView(), 0, -800);
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity && isAnswer(bob.lastMessage(2), annId, 0), 3000));
    }

    @Test
    public void unansweredCallFromAProfileEndsAndTheFriendCanCallBack() throws Exception {
        SearchActivity search = searchBob(host.startSignedIn(ann));
        tap(((RecyclerView) search.findViewById(R.id.search_list)).getChildAt(0).findViewById(R.id.search_user_headview));
        host.follow();
        ProfileOtherActivity profile = (ProfileOtherActivity) host.top();
        assertTrue(host.runUntil(() -> isShown(profile.findViewById(R.id.profile_other_video_chat_btn)), 5000));
        tap(profile.findViewById(R.id.profile_other_video_chat_btn));
        host.follow();
        assertTrue(host.top() instanceof ChatCallingActivity);

        // Nobody answers in 15 s: Ann's phone ends the call, Bob's is told.
        String failed = search.getString(R.string.chat_call_failed);
        assertTrue(host.runUntil(() -> host.top() == profile && isAnswer(bob.lastMessage(2), annId, 0), 17000));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        bob.callFriend(annId);
        assertTrue(host.runUntil(() -> host.top() instanceof CallIncomingctivity, 3000));
    }

    /** Friends, messages tab, friends screen, search for "bob": the search screen with his row. */
    private SearchActivity searchBob(HomePageActivity home) throws InterruptedException {
        tap(home.findViewById(R.id.home_message));
        host.run(300);
        tap(home.findViewById(R.id.message_titlebar).findViewById(R.id.titlebar_right));
        host.follow();
        tap(((FriendActivity) host.top()).findViewById(R.id.friend_search));
        host.follow();
        SearchActivity search = (SearchActivity) host.top();
        RecyclerView list = search.findViewById(R.id.search_list);
        type(search.findViewById(R.id.search_input), "bob");
        assertTrue(host.runUntil(() -> list.getChildCount() == 1, 5000));
        return search;
    }

    private static boolean isShown(View view) {
        return view != null && view.isShown();
    }

    /** An answer (MQTT msgType 2) from the user: isAccept. */
    private static boolean isAnswer(JsonObject message, String from, int isAccept) {
        return message != null && message.getAsJsonObject("chatAcceptInfo").get("targetUserID").getAsString().equals(from)
                && message.getAsJsonObject("chatAcceptInfo").get("isAccept").getAsInt() == isAccept;
    }
}
