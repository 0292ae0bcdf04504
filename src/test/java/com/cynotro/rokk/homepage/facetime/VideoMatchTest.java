package com.cynotro.rokk.homepage.facetime;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.event.MatchSwitchEvent;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.cache.preference.FaceTimePreference;
import com.cynotro.rokk.videochat.VideoChatActivity;
import com.cynotro.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The match tab: the gender choice (women cost gold Ann lacks: the charge dialog), a match with a
 * user waiting on the server, both accepting into a video chat that sees the other side join, a
 * like and a friend request reaching it, and "next" back to matching. Then the paths the match
 * checks: a rejected match, a report that ends the chat, a match left unanswered or open when the
 * screen closes, a queue that can't be reached, and gold short on the server.
 */
public class VideoMatchTest extends AppTest {

    private OtherUser bob;
    private HttpEmailLoginAccount.Data ann;
    private String annId;

    @Before
    public void annAndBob() throws Exception {
        bob = new OtherUser(host, "Bob", 0);
        ann = host.otherUser("Ann", 1, true);
        annId = ann.userInfo.userID;
    }

    @Test
    public void matchOpensVideoChatWithTheOtherUserAndNextMatchesAgain() throws Exception {
        HomePageActivity home = host.startSignedIn(ann);

        // The first tap on match opens the gender choice; women cost gold Ann hasn't got.
        View popup = tapMatchForGenderPopup(home);
        tap(popup.findViewById(R.id.gender_filter_female));
        tap(popup.findViewById(R.id.gender_choose_ok));
        AlertDialog gold = goldDialog(home);
        tap(gold.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(home.getString(R.string.chat_gender), ((TextView) home.findViewById(R.id.chat_gender_choose)).getText().toString());

        // Everyone is free: Bob, waiting, is found, and both accept.
        bob.enMatch(0);
        MatchActivity match = startMatch(home);
        assertTrue(host.runUntil(() -> texts(match).contains("Bob, "), 5000));
        tap(match.findViewById(R.id.match_accept));
        bob.answerMatch(annId, true);
        assertTrue(host.runUntil(() -> host.top() instanceof VideoChatActivity, 5000));
        VideoChatActivity chat = (VideoChatActivity) host.top();
        assertTrue(texts(chat).contains("Bob"));

        // Bob's phone joins the room's channel: each sees the other, Ann's screen gets his view.
        bob.joinRoom();
        FrameLayout views = chat.findViewById(R.id.surface_container);
        assertTrue(host.runUntil(() -> views.getChildCount() == 2 && bob.seen.contains("joined"), 3000));

        // The masks of the match tab are offered here too.
        tap(chat.findViewById(R.id.chat_mask_btn));
        assertTrue(chat.findViewById(R.id.chat_mask_list_ly).isShown());

        tap(chat.findViewById(R.id.chat_like_btn));
        tap(chat.findViewById(R.id.chat_addfriend_btn));
        assertTrue(host.runUntil(() -> bob.lastMessage(3) != null && bob.lastMessage(5) != null, 3000));
        assertEquals(annId, bob.lastMessage(3).getAsJsonObject("chatLikeInfo").get("targetUserID").getAsString());
        assertEquals(annId, bob.lastMessage(5).getAsJsonObject("friendMsgInfo").getAsJsonObject("optUserInfo").get("userID").getAsString());
        bob.like(annId);
        String both = home.getString(R.string.chat_like_tips);
        assertTrue(host.runUntil(() -> both.equals(ShadowToast.getTextOfLatestToast()), 3000));

        // Next: the chat ends for both, on the server too, and Ann is matching again.
        host.swipe(chat.findViewById(R.id.content_frame_layout), -400, 0);
        assertTrue(host.runUntil(() -> bob.seen.contains("offline") && queued(annId) == 2, 8000));
        assertTrue(host.top() instanceof MatchActivity && host.top() != match);
        StandInServer.Chat record = host.server.chats().get(0);
        assertTrue(record.userA.equals(bob.id) && record.userB.equals(annId) && record.leaveTime >= record.enterTime);
    }

    @Test
    public void rejectedMatchQueuesAgainAndAReportEndsTheChat() throws Exception {
        MatchActivity match = matchedWithBob();
        View card = match.findViewById(R.id.match_userinfo);

        bob.answerMatch(annId, false);
        assertTrue(host.runUntil(() -> !card.isShown() && queued(annId) == 2, 3000));

        bob.enMatch(0);
        assertTrue(host.runUntil(card::isShown, 3000));
        tap(match.findViewById(R.id.match_accept));
        bob.answerMatch(annId, true);
        assertTrue(host.runUntil(() -> host.top() instanceof VideoChatActivity, 5000));
        VideoChatActivity chat = (VideoChatActivity) host.top();
        bob.joinRoom();
        assertTrue(host.runUntil(() -> bob.seen.contains("joined"), 3000));

        tap(chat.findViewById(R.id.chat_report_btn));
        View report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(report.findViewById(R.id.report_rude_text));
        assertTrue(host.runUntil(() -> bob.seen.contains("offline") && host.top() instanceof MatchActivity && queued(annId) == 3, 8000));
        assertTrue(host.server.logLines().stream().anyMatch(line -> line.startsWith("report from " + annId + " about " + bob.id)));
    }

    @Test
    public void anUnansweredMatchTimesOutAndOneLeftOpenIsDeclined() throws Exception {
        MatchActivity match = matchedWithBob();
        View card = match.findViewById(R.id.match_userinfo);
        // Unanswered: after the timeout the card goes and Ann is queued again.
        assertTrue(host.runUntil(() -> !card.isShown() && queued(annId) == 2, 20000));

        // Ann leaves with a card up: it is declined, and she is queued no more.
        bob.enMatch(0);
        assertTrue(host.runUntil(card::isShown, 3000));
        tap(match.findViewById(R.id.match_back_btn));
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 3000));
        host.run(20000);
        assertEquals(2, queued(annId));
        assertEquals(2, host.server.logLines().stream().filter(line -> line.endsWith(" answer from " + annId + ": decline")).count());
    }

    @Test
    public void aMatchThatCannotReachTheServerStopsRetryingOnceLeft() throws Exception {
        HomePageActivity home = host.startSignedIn(ann);
        tap(tapMatchForGenderPopup(home).findViewById(R.id.gender_choose_ok));
        String server = System.getProperty("rokk.server");
        // Nothing listens on port 1: every queue request fails and is retried.
        System.setProperty("rokk.server", "http://127.0.0.1:1");
        MatchActivity match = startMatch(home);
        host.run(5000);
        tap(match.findViewById(R.id.match_back_btn));
        assertTrue(host.runUntil(() -> host.top() == home, 3000));
        System.setProperty("rokk.server", server);
        host.run(6000);
        assertEquals(0, queued(annId));
    }

    @Test
    public void goldShortOnTheServerClosesTheMatchAndTheTabFallsBackToEveryone() throws Exception {
        // The phone kept Ann's account from when she had a free match, and her choice of women.
        ann.userInfo.freeMatchCnt = 1;
        UserAccountManager.getInstance().saveUserState(ann.userInfo, ann.sessionID, ann.sessionToken, ann.salt);
        ConfigPreference.saveGenderFilter(2);
        FaceTimePreference.saveShowGenderFilter();
        HomePageActivity home = host.startSignedIn(ann);
        assertEquals(home.getString(R.string.sex_female1), ((TextView) home.findViewById(R.id.chat_gender_choose)).getText().toString());
        // The server has none left, and the phone's count follows it.
        assertTrue(host.runUntil(() -> UserAccountManager.getInstance().getFreeMatchCount() == 0, 5000));

        startMatch(home);
        tap(goldDialog(home).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(host.runUntil(() -> host.top() == home, 3000));
        assertTrue(host.server.logLines().contains("GET /chat/enMatch user=" + annId + " rtn=5"));
        // Back on the tab, the choice of women is checked again: no gold, so everyone.
        tap(goldDialog(home).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(home.getString(R.string.chat_gender), ((TextView) home.findViewById(R.id.chat_gender_choose)).getText().toString());

        // The history screen's start button (MatchSwitchEvent) opens the match again.
        EventBus.getDefault().post(new MatchSwitchEvent(true));
        assertTrue(host.runUntil(() -> host.top() instanceof MatchActivity && queued(annId) == 1, 8000));
        // Its back button leaves the queue.
        tap(host.top().findViewById(R.id.match_back_btn));
        assertTrue(host.runUntil(() -> host.top() == home && host.server.logLines().contains("match left user=" + annId), 3000));
    }

    /** Taps match on the match tab of a user who hasn't chosen yet: the gender popup's view. */
    private View tapMatchForGenderPopup(HomePageActivity home) throws InterruptedException {
        tap(home.findViewById(R.id.match_btn));
        host.run(300);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Ann on the match screen, open to everyone, with Bob found: his card is shown. */
    private MatchActivity matchedWithBob() throws InterruptedException {
        HomePageActivity home = host.startSignedIn(ann);
        tap(tapMatchForGenderPopup(home).findViewById(R.id.gender_choose_ok));
        bob.enMatch(0);
        MatchActivity match = startMatch(home);
        assertTrue(host.runUntil(match.findViewById(R.id.match_userinfo)::isShown, 5000));
        return match;
    }

    private MatchActivity startMatch(HomePageActivity home) {
        tap(home.findViewById(R.id.match_btn));
        host.follow();
        return (MatchActivity) host.top();
    }

    /** The charge dialog, once shown. */
    private AlertDialog goldDialog(HomePageActivity home) throws InterruptedException {
        String title = home.getString(R.string.gold_notify_title);
        assertTrue(host.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(title);
        }, 3000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** How often the user was queued for a match. */
    private long queued(String userId) {
        return host.server.logLines().stream().filter(("match queued user=" + userId + " gender=0")::equals).count();
    }
}
