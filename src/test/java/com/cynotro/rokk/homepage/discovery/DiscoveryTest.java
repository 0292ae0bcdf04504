/*
 * Puts Ann on the Discover tab with four other users on the server and checks the cards against
 * the server's log lines. start() builds the users and opens the tab. shown() reads the names on
 * the card views bottom to top, top() takes the last child as the top card, and swipe() drags it
 * and waits until the adapter's first item changes. Friend requests, friendships and reports are
 * checked in the server's log by user id, which id() maps from a name.
 */
package com.cynotro.rokk.homepage.discovery;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;
import com.cynotro.rokk.tool.VideoCache;
import com.cynotro.videoplayer.IjkVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Discover tab of a user with other users on the server: their cards (users with a video
 * card, the user's own excepted), the sex filter, swipes (right asks the user as a friend, left
 * passes; right on a user who asked first makes friends), a report, the top card's video through
 * the video cache; without an own video card, right asks to record one.
 */
public class DiscoveryTest extends AppTest {

    /**
     * Other users by name, filled by start() and read by id() and the friend request test.
     */
    private final Map<String, HttpEmailLoginAccount.Data> users = new HashMap<>();
    private HttpEmailLoginAccount.Data ann;
    private HomePageActivity home;
    private RecyclerView cards;

    @Test
    public void cardsOfOtherUsersFilteredBySex() throws Exception {
        start(true);
        // Eve has no video card and Ann's own card is left out, so three cards show, Dan's on top.
        assertEquals(Arrays.asList("Bob", "Cara", "Dan"), shown());
        filter(R.string.discovery_sexfilter_female_text);
        assertTrue(host.runUntil(() -> shown().equals(Arrays.asList("Cara")), 5000));
        filter(R.string.discovery_sexfilter_male_text);
        // Cara and Eve were created with sex 1, the others with 0, so the male filter leaves Bob
        // and Dan.
        assertTrue(host.runUntil(() -> shown().equals(Arrays.asList("Bob", "Dan")), 5000));
    }

    @Test
    public void swipesPassAskAndMakeFriends() throws Exception {
        start(true);
        // Bob asked Ann first, from his own device.
        HttpApplyFriend.ApplyFriendRequest request = new HttpApplyFriend.ApplyFriendRequest();
        request.targetUserID = ann.userInfo.userID;
        request.sourceType = 4;
        // Sent with Bob's session, so the request comes from Bob to Ann before she swipes.
        host.call(users.get("Bob"), new HttpApplyFriend(), request);

        // Dan is on top, then Cara, then Bob; each swipe names the card it expects on top.
        swipe(-600, "Dan");
        swipe(600, "Cara");
        assertTrue(host.runUntil(() -> home.getString(R.string.friend_history_add_friend_tips).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Bob asked first, so a right swipe makes them friends and opens the friends notice
        // screen.
        swipe(600, "Bob");
        assertTrue(host.runUntil(() -> host.top() instanceof DiscoveryFriendsNotifyActivity, 5000));

        String requests = host.server.logLines().toString();
        assertFalse(requests.contains("type=2 from " + ann.userInfo.userID + " to " + id("Dan")));
        assertTrue(requests.contains("type=2 from " + ann.userInfo.userID + " to " + id("Cara")));
        assertTrue(requests.contains("friends " + ann.userInfo.userID + " and " + id("Bob")));
    }

    @Test
    public void reportSendsTheReasonAndDropsTheCard() throws Exception {
        start(true);
        // The report button of the top card, Dan's.
        tap(top().findViewById(R.id.card_report_btn));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView spam = popup.findViewById(R.id.report_spam_text);
        tap(spam);
        assertTrue(host.runUntil(() -> host.server.logLines().contains(
                "report from " + ann.userInfo.userID + " about " + id("Dan") + ": " + spam.getText()), 5000));
        // The reported card is dropped from the stack.
        assertEquals(Arrays.asList("Bob", "Cara"), shown());
    }

    @Test
    public void topCardVideoPlaysThroughTheVideoCache() throws Exception {
        // on Wi-Fi, where the cards play by themselves; the host plays what the cache proxy serves
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start(true);
        // Duration 15000 ms with no preparation delay, registered for the proxy URL the video
        // cache gives for Dan's card, not for the raw card URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VideoCache.getProxyUrl(users.get("Dan").userInfo.videoCardUrl)),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        // Leaves the tab and comes back, so the top card's playback starts after the media info is
        // registered.
        tap(home.findViewById(R.id.home_match));
        tap(home.findViewById(R.id.home_discovery));
        IjkVideoView video = top().findViewById(R.id.card_videoview);
        assertTrue(host.runUntil(video::isPlaying, 5000));
    }

    @Test
    public void refillsContinueAfterTheFirstPage() throws Exception {
        // The 22 users, plus the three with cards from start(), make 25 cards for Ann.
        for (int i = 1; i <= 22; i++) {
            host.otherUser("User" + i, 0, true);
        }
        start(true);
        CardAdapter adapter = (CardAdapter) cards.getAdapter();
        // The first page holds 20 of the 25.
        assertEquals(20, adapter.getItemCount());
        // below five cards left, the next page comes
        for (int i = 0; i < 16; i++) {
            // Sixteen passes leave 4, fewer than five, which brings the other 5 for 4 + 5 = 9.
            swipe(-600, null);
        }
        assertTrue(host.runUntil(() -> adapter.getItemCount() == 9, 5000));
        Set<String> ids = new HashSet<>();
        for (UserInfo user : adapter.getItems()) {
            // No user may appear twice after the refill.
            assertTrue(ids.add(user.userID));
        }
    }

    @Test
    public void likeWithoutOwnVideoCardAsksToRecordOne() throws Exception {
        // Ann without her own video card.
        start(false);
        swipe(600, "Dan");
        host.run(500);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing() && prompt.findViewById(R.id.videocard_positive).isShown());
        // No friend request from Ann may reach the server.
        assertFalse(host.server.logLines().toString().contains("type=2 from " + ann.userInfo.userID));
    }

    /** Bob, Dan (male) and Cara (female) with video cards, Eve without; then Ann opens the tab. */
    private void start(boolean ownVideoCard) throws Exception {
        for (String name : new String[] {"Bob", "Cara", "Dan", "Eve"}) {
            // Cara and Eve get sex 1, Bob and Dan 0; only Eve has no video card.
            users.put(name, host.otherUser(name, name.equals("Cara") || name.equals("Eve") ? 1 : 0, !name.equals("Eve")));
        }
        ann = host.otherUser("Ann", 1, ownVideoCard);
        home = host.startSignedIn(ann);
        tap(home.findViewById(R.id.home_discovery));
        cards = home.findViewById(R.id.discovery_cardlist);
        // Waits until the card list has laid out at least one card.
        assertTrue(host.runUntil(() -> cards.getChildCount() > 0, 5000));
    }


    private String id(String name) {
        return users.get(name).userInfo.userID;
    }

    /** The names on the cards, bottom to top. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // The name is the text before the first comma of "name, age".
            names.add(((TextView) cards.getChildAt(i).findViewById(R.id.userinfo_name_age)).getText().toString().split(",")[0]);
        }
        return names;
    }

    private View top() {
        // The top card is the last child drawn.
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    /** Swipes the top card, which must be the user's (if named), left (dx < 0) or right. */
    private void swipe(int dx, String name) throws Exception {
        assertTrue(name == null || name.equals(shown().get(shown().size() - 1)));
        CardAdapter adapter = (CardAdapter) cards.getAdapter();
        // Adapter item 0 is the top card, so a finished swipe replaces it or empties the list.
        UserInfo top = adapter.getItem(0);
        host.swipe(cards, dx, 0);
        assertTrue(host.runUntil(() -> adapter.getItemCount() == 0 || adapter.getItem(0) != top, 3000));
    }

    private void filter(int choice) throws Exception {
        tap(((TitleBarCommon) home.findViewById(R.id.discovery_titlebar)).getLeftView());
        // The filter view is taken as the window decor's last child, and its first child is the
        // list of choices.
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        DiscoverySexFilterView filter = (DiscoverySexFilterView) decor.getChildAt(decor.getChildCount() - 1);
        host.run(300);
        String text = home.getString(choice);
        RecyclerView list = (RecyclerView) filter.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                tap(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no filter " + text);
    }
}
