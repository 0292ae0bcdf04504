package com.cynotro.rokk.homepage.friend;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.PhotoPreviewActivity;
import com.cynotro.rokk.homepage.facetime.ChatCallingActivity;
import com.cynotro.rokk.homepage.search.SearchActivity;
import com.cynotro.rokk.profilepage.ProfileOtherActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;
import com.cynotro.rokk.protocol.friend.HttpHandleApplyFriend;
import com.cynotro.rokk.protocol.message.HttpGetUnreadMessageCnt;
import com.cynotro.rokk.protocol.message.HttpGetUserMessage;
import com.cynotro.rokk.protocol.rokk.HttpPostRokk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Friends from the app's start, other users acting from their own devices: the friends list
 * (a friend's profile with posts, a call, the friend deleted), friend requests accepted and
 * declined from the last card back (one handled meanwhile on another device stays as it was),
 * more than a page of requests, the call history (add friend after a short drag, clear, empty),
 * and another user's profile (posts, friend request, report).
 */
public class FriendsTest extends AppTest {

    /**
     * Set by each test before friends() is called, since friends() signs this user in.
     */
    private HttpEmailLoginAccount.Data ann;
    /**
     * Read by requests() and history(), so it must hold the signed-in home page before either
     * helper runs.
     */
    private HomePageActivity home;

    @Test
    public void friendsListOpensProfileCallsAndDeletes() throws Exception {
        HttpEmailLoginAccount.Data dan = host.otherUser("Dan", 0, true);
        ann = host.otherUser("Ann", 1, true);
        // Each user asks the other. The test then expects Dan in Ann's friends list.
        ask(ann, dan);
        ask(dan, ann);
        post(dan);
        Activity friends = friends();
        RecyclerView list = friends.findViewById(R.id.friend_recycler_view);
        assertTrue(host.runUntil(() -> list.getChildCount() == 1 && texts(list).contains("Dan"), 5000));

        tap(list.getChildAt(0).findViewById(R.id.friend_call_icon));
        host.follow();
        // Checks the screens reached rather than the top one, because the calling screen may
        // already have closed by the time follow() returns.
        assertTrue(AppHost.classes(host.reached()).contains(ChatCallingActivity.class));
        // Finishes the calling screen only if it is still covering the friends list, so both
        // outcomes lead back to the same state.
        if (host.top() != friends) {
            host.top().finish();
        }
        assertTrue(host.runUntil(() -> host.top() == friends, 3000));

        tap(list.getChildAt(0).findViewById(R.id.friend_user_icon));
        host.follow();
        ProfileOtherActivity profile = (ProfileOtherActivity) host.top();
        RecyclerView posts = profile.findViewById(R.id.profile_video_recycler_view);
        // post(posts) returns null until a poster is shown, so the wait also covers the posts
        // loading after the name.
        assertTrue(host.runUntil(() -> texts(profile).contains("Dan, ") && post(posts) != null, 5000));
        tap(post(posts));
        host.follow();
        assertTrue(host.top() instanceof PhotoPreviewActivity);
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() == profile, 3000));

        tap(profile.findViewById(R.id.right_text));
        // The delete choice of the profile's menu popup carries this id; confirm() then accepts
        // the dialog it opens.
        tap(popup().findViewById(R.id.login_sign_in));
        confirm();
        assertTrue(host.runUntil(() -> !host.server.areFriends(ann.userInfo.userID, dan.userInfo.userID), 5000));
        profile.finish();
        assertTrue(host.runUntil(() -> host.top() == friends && list.getChildCount() == 0, 5000));
    }

    @Test
    public void requestsAcceptedAndDeclined() throws Exception {
        HttpEmailLoginAccount.Data bob = host.otherUser("Bob", 0, true);
        HttpEmailLoginAccount.Data cara = host.otherUser("Cara", 1, true);
        HttpEmailLoginAccount.Data eve = host.otherUser("Eve", 1, true);
        ann = host.otherUser("Ann", 1, true);
        // Three requests are asked in the order Eve, Bob, Cara, and the badge is expected to count
        // all three.
        ask(eve, ann);
        ask(bob, ann);
        ask(cara, ann);
        home = host.startSignedIn(ann);
        tap(home.findViewById(R.id.home_message));
        TextView count = home.findViewById(R.id.message_header_request_count_text);
        assertTrue(host.runUntil(() -> "3".equals(count.getText().toString()), 5000));
        tap(home.findViewById(R.id.message_request_layout));
        host.follow();
        Activity requests = host.top();
        RecyclerView cards = requests.findViewById(R.id.friend_request_recycler);
        assertTrue(host.runUntil(() -> cards.getChildCount() > 0, 5000));
        // Eve's request is declined on Ann's other device meanwhile.
        HttpGetUserMessage.UserMessageRequest list = new HttpGetUserMessage.UserMessageRequest();
        list.msgType = 2;
        list.requestCnt = 20;
        HttpGetUserMessage.ResultData held = host.call(ann, new HttpGetUserMessage(), list);
        HttpHandleApplyFriend.HandleApplyFriendRequest decline = new HttpHandleApplyFriend.HandleApplyFriendRequest();
        // The third entry of the fetched requests is taken as Eve's, the one asked first, and is
        // declined outside the screen that is already showing its cards.
        decline.friendMsgID = held.msgInfoList.get(2).msgID;
        decline.isAccept = 0;
        host.call(ann, new HttpHandleApplyFriend(), decline);

        // From the last card (Eve's) back to the first (Cara's).
        host.swipe(cards, -cards.getWidth() / 2, 0);
        host.run(1000);
        host.swipe(cards, -cards.getWidth() / 2, 0);
        host.run(1000);
        // Of the three buttons tapped below, the assertions require that only Cara ends up as a
        // friend, while Bob and Eve do not.
        tap(requests.findViewById(R.id.friend_history_add_friend_btn));
        host.run(1000);
        tap(requests.findViewById(R.id.friend_history_reject_btn));
        // Waits for a server log line naming Ann as the one who declined, before the last card is
        // accepted.
        assertTrue(host.runUntil(() -> host.server.logLines().toString().contains(" declined by " + ann.userInfo.userID), 5000));
        tap(requests.findViewById(R.id.friend_history_add_friend_btn));
        assertTrue(host.runUntil(() -> host.server.areFriends(ann.userInfo.userID, cara.userInfo.userID)
                && requests.findViewById(R.id.empty_ly).isShown(), 5000));
        // Gives any late request time to reach the server, so the two assertFalse checks would see
        // a friendship made by mistake.
        host.run(1000);
        assertFalse(host.server.areFriends(ann.userInfo.userID, bob.userInfo.userID));
        assertFalse(host.server.areFriends(ann.userInfo.userID, eve.userInfo.userID));
        requests.finish();
        // Once every card is handled, the badge on the home page is expected to drop from 3 to 0.
        assertTrue(host.runUntil(() -> host.top() == home && "0".equals(count.getText().toString()), 5000));
    }

    /** More than a page of requests: the next page comes when the cards run out, and a clear reads every page. */
    @Test
    public void requestsComePageByPage() throws Exception {
        ann = host.otherUser("Ann", 1, true);
        for (int i = 0; i < 24; i++) {
            host.server.addFriendRequest(host.signUpByEmail("asker" + i + "@example.com", "secret").userInfo.userID, ann.userInfo.userID);
        }
        home = host.startSignedIn(ann);
        Activity requests = requests();
        RecyclerView cards = requests.findViewById(R.id.friend_request_recycler);
        // 24 requests are waiting, and the first page holds 20 of them.
        assertTrue(host.runUntil(() -> cards.getAdapter().getItemCount() == 20, 5000));
        // 16 declined: near the end of the page a swipe asks for the next.
        for (int i = 0; i < 16; i++) {
            tap(requests.findViewById(R.id.friend_history_reject_btn));
        }
        host.swipe(cards, -cards.getWidth() / 2, 0);
        // After 16 rejects, 4 cards are left on the page. The swipe near the end fetches the other
        // 4 from the server: 4 + 4 = 8.
        assertTrue(host.runUntil(() -> cards.getAdapter().getItemCount() == 8, 5000));
        tap(requests.findViewById(R.id.friend_request_title_bar).findViewById(R.id.titlebar_right));
        confirm();
        assertTrue(host.runUntil(() -> requests.findViewById(R.id.empty_ly).isShown(), 5000));
        host.run(1000);
        HttpGetUnreadMessageCnt.UnreadMessageCntRequest unread = new HttpGetUnreadMessageCnt.UnreadMessageCntRequest();
        unread.msgType = 2;
        // An unread count of 0 for type 2 messages shows that the clear covered the requests of
        // every page, not only those loaded.
        assertEquals(0, ((HttpGetUnreadMessageCnt.ResultData) host.call(ann, new HttpGetUnreadMessageCnt(), unread)).messageCnt);

        // The cards run out while more wait on the server: the next page comes.
        for (int i = 0; i < 21; i++) {
            host.server.addFriendRequest(host.signUpByEmail("later" + i + "@example.com", "secret").userInfo.userID, ann.userInfo.userID);
        }
        requests.finish();
        assertTrue(host.runUntil(() -> host.top() == home, 3000));
        Activity again = requests();
        RecyclerView more = again.findViewById(R.id.friend_request_recycler);
        // 21 new requests arrive after the clear. The first page shows 20 of them.
        assertTrue(host.runUntil(() -> more.getAdapter().getItemCount() == 20, 5000));
        for (int i = 0; i < 20; i++) {
            tap(again.findViewById(R.id.friend_history_reject_btn));
        }
        // All 20 are rejected, so the page runs out and the one request still on the server is
        // loaded, leaving a count of 1 and the empty view hidden.
        assertTrue(host.runUntil(() -> more.getAdapter().getItemCount() == 1, 5000));
        assertFalse(again.findViewById(R.id.empty_ly).isShown());
    }

    @Test
    public void callHistoryAddsFriendAndClears() throws Exception {
        HttpEmailLoginAccount.Data bob = host.otherUser("Bob", 0, true);
        HttpEmailLoginAccount.Data cara = host.otherUser("Cara", 1, true);
        ann = host.otherUser("Ann", 1, true);
        long now = System.currentTimeMillis();
        // The chat with Bob ran from 10 to 9 minutes ago and the chat with Cara from 5 minutes to
        // about 3.3 minutes ago. The history is expected to hold 2 cards.
        host.server.addChat(ann.userInfo.userID, bob.userInfo.userID, now - 600000, now - 540000);
        host.server.addChat(cara.userInfo.userID, ann.userInfo.userID, now - 300000, now - 200000);
        home = host.startSignedIn(ann);
        Activity history = history();
        RecyclerView cards = history.findViewById(R.id.friend_chat_history_picker);
        assertTrue(host.runUntil(() -> cards.getAdapter().getItemCount() == 2, 5000));
        // a short drag that settles back on the same card
        nudge(cards);
        host.run(1000);
        // A request that can't reach the server (nothing listens on port 1) can be sent again.
        View add = history.findViewById(R.id.friend_history_add_friend_btn);
        String server = System.getProperty("rokk.server");
        System.setProperty("rokk.server", "http://127.0.0.1:1");
        tap(add);
        // The button is disabled while the request is in flight and enabled again once it fails,
        // which allows the request to be sent again.
        assertFalse(add.isEnabled());
        assertTrue(host.runUntil(add::isEnabled, 5000));
        System.setProperty("rokk.server", server);
        tap(add);
        // A log line for a type 2 message from Ann to Cara shows that the friend request reached
        // the server.
        assertTrue(host.runUntil(() -> host.server.logLines().toString().contains("type=2 from " + ann.userInfo.userID + " to " + cara.userInfo.userID), 5000));

        tap(history.findViewById(R.id.friend_chat_history_title_bar).findViewById(R.id.titlebar_right));
        confirm();
        assertTrue(host.runUntil(() -> history.findViewById(R.id.history_empty_ly).isShown()
                && host.server.logLines().contains("chat history of " + ann.userInfo.userID + " cleared up to 2: 2"), 5000));
        // Covered by another screen and shown again: no card is left to play.
        history.startActivity(new Intent(history, FriendActivity.class));
        host.follow();
        host.top().finish();
        host.run(1000);
        assertTrue(host.top() == history && history.findViewById(R.id.history_empty_ly).isShown());

        // The history is empty now: nothing to clear.
        history.finish();
        assertTrue(host.runUntil(() -> host.top() == home, 3000));
        Activity empty = history();
        assertTrue(host.runUntil(() -> empty.findViewById(R.id.history_empty_ly).isShown(), 5000));
        // A history that opens empty hides the clear button in its title bar.
        assertFalse(empty.findViewById(R.id.friend_chat_history_title_bar).findViewById(R.id.titlebar_right).isShown());
    }

    @Test
    public void otherUsersProfileAsksAndReports() throws Exception {
        HttpEmailLoginAccount.Data bob = host.otherUser("Bob", 0, true);
        ann = host.otherUser("Ann", 1, true);
        post(bob);
        Activity friends = friends();
        tap(friends.findViewById(R.id.friend_search));
        host.follow();
        SearchActivity search = (SearchActivity) host.top();
        AppHost.type(search.findViewById(R.id.search_input), "Bob");
        RecyclerView results = search.findViewById(R.id.search_list);
        assertTrue(host.runUntil(() -> results.getChildCount() == 1, 5000));
        tap(results.getChildAt(0).findViewById(R.id.search_user_headview));
        host.follow();
        ProfileOtherActivity profile = (ProfileOtherActivity) host.top();
        RecyclerView posts = profile.findViewById(R.id.profile_video_recycler_view);
        assertTrue(host.runUntil(() -> texts(profile).contains("Bob, ") && post(posts) != null, 5000));

        tap(profile.findViewById(R.id.profile_add_friend));
        assertTrue(host.runUntil(() -> host.server.logLines().toString().contains("type=2 from " + ann.userInfo.userID + " to " + bob.userInfo.userID), 5000));

        tap(profile.findViewById(R.id.right_text));
        // In this menu popup the report choice carries this id. It opens a second popup with the
        // report reasons.
        tap(popup().findViewById(R.id.login_sign_up));
        TextView rude = popup().findViewById(R.id.report_rude_text);
        tap(rude);
        assertTrue(host.runUntil(() -> host.server.logLines().contains(
                "report from " + ann.userInfo.userID + " about " + bob.userInfo.userID + ": " + rude.getText()), 5000));
    }

    /** The friends screen, from the Messages tab. */
    private Activity friends() throws Exception {
        // Signs in ann, which the test must set first, and stores the home page in home for the
        // other helpers.
        home = host.startSignedIn(ann);
        tap(home.findViewById(R.id.home_message));
        host.run(300);
        tap(home.findViewById(R.id.message_titlebar).findViewById(R.id.titlebar_right));
        host.follow();
        return host.top();
    }

    /** The friend requests, from the Messages tab. */
    private Activity requests() throws Exception {
        tap(home.findViewById(R.id.home_message));
        host.run(300);
        tap(home.findViewById(R.id.message_request_layout));
        host.follow();
        return host.top();
    }

    /** The call history, from the Match tab. */
    private Activity history() throws Exception {
        // Switches to the match tab first, so that the history button is on screen when it is
        // tapped.
        tap(home.findViewById(R.id.home_match));
        tap(home.findViewById(R.id.home_history));
        host.follow();
        return host.top();
    }

    private static View popup() {
        // Returns the content of the popup window the application showed last, so it must be
        // called after the tap that opens a popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The first post of a profile's list. */
    private static View post(RecyclerView posts) {
        // Only children whose poster view is present and shown count as posts. With none shown it
        // returns null, which is what the runUntil polls rely on.
        for (int i = 0; i < posts.getChildCount(); i++) {
            View poster = posts.getChildAt(i).findViewById(R.id.profile_video_poster);
            if (poster != null && poster.isShown()) {
                return posts.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger moved a little over the view, held still, then lifted: no fling. */
    private void nudge(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves at 16 ms intervals. The finger moves left 3 px per step for the first 10
        // steps and reaches x - 30. It then holds still for the last 10 steps, so its speed at
        // lift is near zero.
        for (int i = 1; i <= 20; i++) {
            host.run(16);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x - 3 * Math.min(i, 10), y, 0));
        }
        // Lifts at the same x - 30 where the finger was held, so the up event adds no distance.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 30, y, 0));
    }

    private void confirm() throws Exception {
        // Gives the dialog time to show before the latest one is fetched, and then accepts it with
        // the positive button.
        host.run(300);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void ask(HttpEmailLoginAccount.Data from, HttpEmailLoginAccount.Data to) throws Exception {
        HttpApplyFriend.ApplyFriendRequest request = new HttpApplyFriend.ApplyFriendRequest();
        request.targetUserID = to.userInfo.userID;
        // Each request is sent with a sourceType of 1.
        request.sourceType = 1;
        host.call(from, new HttpApplyFriend(), request);
    }

    /** The user posts a photo from their own device. */
    private void post(HttpEmailLoginAccount.Data user) throws Exception {
        HttpPostRokk.PostRokkParam param = new HttpPostRokk.PostRokkParam();
        param.type = 1;
        // The photo is uploaded under the user's nickname followed by "-1.png", and the post is
        // sent with a type and a visible value of 1.
        param.pictureUrl = host.uploadedPhoto(user.userInfo.nickname + "-1.png");
        param.visible = 1;
        host.call(user, new HttpPostRokk(), param);
    }
}
