package com.cynotro.rokk.homepage.message;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static com.cynotro.rokk.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.profilepage.ProfileOtherActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;
import com.cynotro.rokk.protocol.message.HttpGetUserMessage;
import com.cynotro.rokk.protocol.message.HttpSendUserMessage;
import com.cynotro.rokk.tool.MsgCounter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages between two friends of the stand-in server, Ann in the app and Bob on his own device:
 * the chat screen (sent messages reach Bob, his reply arrives over MQTT, the draft kept, a failed
 * send marked and resent, blank text not sent) and the Messages tab after a first sign-in (the
 * waiting friend requests counted, a conversation with its unread count until read, unread
 * messages fetched by a pull, a conversation deleted, a message counted once after the home page
 * is opened again).
 */
public class MessagesTest extends AppTest {

    private HttpEmailLoginAccount.Data ann;
    private HttpEmailLoginAccount.Data bob;
    private HomePageActivity home;

    @Before
    public void friends() throws Exception {
        bob = host.otherUser("Bob", 0, true);
        ann = host.otherUser("Ann", 1, true);
        ask(ann, bob);
        ask(bob, ann);
    }

    @Test
    public void chatSendsReceivesAndKeepsTheDraft() throws Exception {
        MessageChatActivity chat = openChat();
        EditText edit = chat.findViewById(R.id.msg_chat_edit);
        type(edit, "Hello Bob");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // each request takes its own connection: the second is typed once the first is through
        assertTrue(host.runUntil(() -> bobsMessages().size() == 1, 5000));
        type(edit, "Are you there?");
        tap(chat.findViewById(R.id.msg_chat_send_btn));
        // blank text goes nowhere
        type(edit, "   ");
        assertFalse(chat.findViewById(R.id.msg_chat_send_btn).isEnabled());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(host.runUntil(() -> bobsMessages().size() == 2, 5000));
        assertEquals("[Hello Bob, Are you there?]", bobsMessages().toString());

        reply("Yes, here!");
        assertTrue(host.runUntil(() -> texts(chat).contains("Yes, here!"), 5000));

        type(edit, "See you");
        chat.finish();
        assertTrue(host.runUntil(() -> host.top() instanceof ProfileOtherActivity, 3000));
        tap(host.top().findViewById(R.id.profile_send_message_btn));
        host.follow();
        MessageChatActivity again = (MessageChatActivity) host.top();
        assertEquals("See you", ((EditText) again.findViewById(R.id.msg_chat_edit)).getText().toString());
        // the history from the phone's own table, newest last
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.msg_chat_recycler)).getAdapter().getItemCount());
        assertTrue(texts(again).matches("(?s).*Are you there\\?.*Yes, here!.*"));
    }

    @Test
    public void chatKeepsOpenOnAMessageOfAnotherType() throws Exception {
        MessageChatActivity chat = openChat();
        // Bob's app sends a kind of message (type 3) this version knows neither as text nor as call
        HttpSendUserMessage.SendUserMessageRequest request = new HttpSendUserMessage.SendUserMessageRequest();
        request.msgType = 3;
        request.toUserID = ann.userInfo.userID;
        request.msgBody = new JSONObject().put("msgId", "kind3").put("msgTime", System.currentTimeMillis())
                .put("type", 3).put("content", "A sticker");
        host.call(bob, new HttpSendUserMessage(), request);
        reply("Yes, here!");
        assertTrue(host.runUntil(() -> texts(chat).contains("Yes, here!"), 5000));
        assertFalse(chat.isFinishing());
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.msg_chat_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void failedSendIsMarkedAndResent() throws Exception {
        MessageChatActivity chat = openChat();
        int port = Integer.parseInt(host.server.baseUrl().replaceAll(".*:", ""));
        host.server.stop();
        type(chat.findViewById(R.id.msg_chat_edit), "Lost?");
        tap(chat.findViewById(R.id.msg_chat_send_btn));
        assertTrue(host.runUntil(() -> retry(chat).isShown(), 10000));

        host.server.start(port, host.server.getMqttPort());
        tap(retry(chat));
        assertTrue(host.runUntil(() -> bobsMessages().contains("Lost?") && !retry(chat).isShown(), 5000));
    }

    @Test
    public void conversationListCountsUnreadUntilRead() throws Exception {
        host.server.addFriendRequest(host.signUpByEmail("cy@example.com", "secret").userInfo.userID, ann.userInfo.userID);
        host.server.addFriendRequest(host.signUpByEmail("di@example.com", "secret").userInfo.userID, ann.userInfo.userID);
        // signed in on this phone for the first time: the counts come after the sign-in
        home = host.signInByEmail("ann@example.com", "secret");
        tap(home.findViewById(R.id.home_message));
        RecyclerView list = home.findViewById(R.id.message_recycler_view);
        // the list has loaded (its fetched range marked read) before Bob replies
        assertTrue(host.runUntil(() -> host.server.logLines().stream()
                .anyMatch(line -> line.startsWith("read user=" + ann.userInfo.userID + " type=3 ")), 5000));
        reply("Hi Ann");
        assertTrue(host.runUntil(() -> row(list) != null && texts(row(list)).contains("Hi Ann")
                && row(list).findViewById(R.id.message_count_text).isShown(), 5000));
        assertEquals("1", ((android.widget.TextView) row(list).findViewById(R.id.message_count_text)).getText().toString());
        assertEquals("2", ((android.widget.TextView) home.findViewById(R.id.message_header_request_count_text)).getText().toString());

        tap(row(list));
        host.follow();
        assertTrue(host.runUntil(() -> texts(host.top()).contains("Hi Ann"), 3000));
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() == home && !row(list).findViewById(R.id.message_count_text).isShown(), 3000));

        // a message the app was not told of by MQTT comes with a pull down
        host.server.addPrivateMessage(bob.userInfo.userID, ann.userInfo.userID, "Missed you");
        host.swipe(home.findViewById(R.id.message_refreshLayout), 600);
        assertTrue(host.runUntil(() -> texts(row(list)).contains("Missed you") && row(list).findViewById(R.id.message_count_text).isShown(), 5000));

        row(list).performLongClick();
        host.run(300);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(host.runUntil(() -> row(list) == null, 3000));
    }

    /** Once the home page is left and opened again, a message is counted once. */
    @Test
    public void messageAfterTheHomePageIsOpenedAgainCountsOnce() throws Exception {
        home = host.startSignedIn(ann);
        home.finish();
        host.follow();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity && host.top() != home, 10000));
        host.run(1000);
        int before = MsgCounter.getCount();
        reply("Hi Ann");
        assertTrue(host.runUntil(() -> MsgCounter.getCount() > before, 5000));
        host.run(500);
        assertEquals(before + 1, MsgCounter.getCount());
    }

    /** The chat with Bob, from his profile (the friends screen). */
    private MessageChatActivity openChat() throws Exception {
        home = host.startSignedIn(ann);
        tap(home.findViewById(R.id.home_message));
        host.run(300);
        tap(home.findViewById(R.id.message_titlebar).findViewById(R.id.titlebar_right));
        host.follow();
        RecyclerView friends = host.top().findViewById(R.id.friend_recycler_view);
        assertTrue(host.runUntil(() -> friends.getChildCount() == 1, 5000));
        tap(friends.getChildAt(0).findViewById(R.id.friend_user_icon));
        host.follow();
        host.run(1000);
        tap(host.top().findViewById(R.id.profile_send_message_btn));
        host.follow();
        return (MessageChatActivity) host.top();
    }

    /** The retry button of the message the user sent last. */
    private static View retry(MessageChatActivity chat) {
        RecyclerView messages = chat.findViewById(R.id.msg_chat_recycler);
        return messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.msg_chat_again_btn);
    }

    /** The Messages tab's row of the conversation with Bob, or null. */
    private static View row(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.message_user_name_text) != null && texts(list.getChildAt(i)).contains("Bob")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the private messages Bob's account holds unread. */
    private List<String> bobsMessages() {
        HttpGetUserMessage.UserMessageRequest request = new HttpGetUserMessage.UserMessageRequest();
        request.msgType = 3;
        request.requestCnt = 50;
        HttpGetUserMessage.ResultData data;
        try {
            data = host.call(bob, new HttpGetUserMessage(), request);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        List<String> texts = new ArrayList<>();
        for (int i = data.msgInfoList.size() - 1; i >= 0; i--) {
            texts.add(data.msgInfoList.get(i).privateMsgInfo.content);
        }
        return texts;
    }

    /** Bob sends Ann a text from his device. */
    private void reply(String text) throws Exception {
        host.sendMessage(bob, ann, text);
    }

    private void ask(HttpEmailLoginAccount.Data from, HttpEmailLoginAccount.Data to) throws Exception {
        HttpApplyFriend.ApplyFriendRequest request = new HttpApplyFriend.ApplyFriendRequest();
        request.targetUserID = to.userInfo.userID;
        request.sourceType = 1;
        host.call(from, new HttpApplyFriend(), request);
    }
}
