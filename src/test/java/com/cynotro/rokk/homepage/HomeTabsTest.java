/*
 * Signs Ann in through a stored session after Bob has sent her a message and a friend request,
 * then checks each home tab against what the server holds. assertPage taps a tab and checks that
 * the pager index, the shown fragment's type and the tab selection all agree, handing back the
 * page's view for content checks. A posted SwitchPageEvent must move the pager and the selection
 * the same way a tap does. The back key is then tested from a non-match page, then twice on the
 * match page.
 */
package com.cynotro.rokk.homepage;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.event.SwitchPageEvent;
import com.cynotro.rokk.homepage.discovery.DiscoveryFragment;
import com.cynotro.rokk.homepage.facetime.VideoMatchFragment;
import com.cynotro.rokk.homepage.messageindex.MessageIndexFragment;
import com.cynotro.rokk.profilepage.ProfileFragment;
import com.cynotro.rokk.profilepage.view.UserInfoLayout;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The home page's four tabs open their pages and show what the server holds (match, discovery,
 * messages, profile); a SwitchPageEvent switches the tab; back from another page returns to the
 * match page, and double back there leaves.
 */
public class HomeTabsTest extends AppTest {

    @Test
    public void tabsShowWhatTheServerHoldsAndDoubleBackLeaves() throws Exception {
        HttpEmailLoginAccount.Data bob = host.signUpByEmail("bob@example.com", "secret2");
        HttpEmailLoginAccount.Data ann = host.signUpByEmail("ann@example.com", "secret1");
        // Bob gets a video card under the server's base URL, so his card can appear on the
        // Discover tab.
        host.editProfile(bob, "Bob", host.server.baseUrl() + "/videocard/bob.mp4", -1);
        // Renamed on another device: only the server knows the new name.
        host.editProfile(ann, "Annie", null, -1);
        host.server.addPrivateMessage(bob.userInfo.userID, ann.userInfo.userID, "Hi Ann");
        host.server.addFriendRequest(bob.userInfo.userID, ann.userInfo.userID);
        // With Ann's session stored, the restarted process launches straight into the home page
        // without a sign-in screen.
        UserAccountManager.getInstance().saveUserState(ann.userInfo, ann.sessionID, ann.sessionToken, ann.salt);
        AppHost.restartProcess();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 10000));
        HomePageActivity home = (HomePageActivity) host.top();
        ViewPager pager = home.findViewById(R.id.home_viewpager);

        // The match tab's idle screen: the mask button comes once the server's (empty) mask list is in.
        View match = assertPage(home, pager, R.id.home_match, 0, VideoMatchFragment.class);
        assertTrue(host.runUntil(() -> match.findViewById(R.id.chat_masklist_btn).isShown(), 5000));
        assertTrue(match.findViewById(R.id.match_btn).isShown());

        View discovery = assertPage(home, pager, R.id.home_discovery, 1, DiscoveryFragment.class);
        assertTrue(texts(discovery).contains("Bob, "));

        View messages = assertPage(home, pager, R.id.home_message, 2, MessageIndexFragment.class);
        // (?s) lets the dots cross line breaks, so the row must show Bob's name on one line and
        // his message on the next.
        assertTrue(host.runUntil(() -> texts(messages).matches("(?s).*Bob\nHi Ann\n.*"), 5000));
        assertEquals("1", ((TextView) messages.findViewById(R.id.message_count_text)).getText().toString());
        assertEquals("1", ((TextView) messages.findViewById(R.id.message_header_request_count_text)).getText().toString());
        // The exact read line the server logs once the messages tab has loaded Ann's messages.
        assertTrue(host.server.logLines().contains("read user=" + ann.userInfo.userID + " type=3 1..1: 1"));

        View profile = assertPage(home, pager, R.id.home_profile, 3, ProfileFragment.class);
        // "Annie" can only come from the server, as the stored sign-in data still holds the old
        // name.
        assertTrue(texts(profile).contains("Annie, ") && texts(profile).contains(home.getString(R.string.profile_take_photo_tips)));
        // The own info above the posts spans the list's width.
        ViewGroup posts = profile.findViewById(R.id.profile_video_recycler_view);
        // The first row of the posts list is the user's own info view, laid out as wide as the
        // list.
        assertTrue(posts.getChildAt(0) instanceof UserInfoLayout && posts.getChildAt(0).getWidth() == posts.getWidth());

        EventBus.getDefault().post(new SwitchPageEvent(SwitchPageEvent.PAGE_DISCOVERY));
        assertTrue(pager.getCurrentItem() == 1 && home.findViewById(R.id.home_discovery).isSelected()
                && !home.findViewById(R.id.home_profile).isSelected());

        // Back on any page but the match page returns to the match page rather than leaving.
        home.onBackPressed();
        assertTrue(pager.getCurrentItem() == 0 && home.findViewById(R.id.home_match).isSelected());
        String exitHint = home.getString(R.string.notify_exit);
        // The first back on the match page shows the exit hint, but only after a delay: it is not
        // the latest toast after 500 ms and is after 1000 ms, while the home page stays on top.
        home.onBackPressed();
        host.run(500);
        assertNotEquals(exitHint, ShadowToast.getTextOfLatestToast());
        host.run(500);
        assertEquals(exitHint, ShadowToast.getTextOfLatestToast());
        assertSame(home, host.top());
        // A second back after the hint finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Taps the tab; returns the page's view once it is the shown page and the only selected tab. */
    private View assertPage(HomePageActivity home, ViewPager pager, int tab, int index, Class<?> page) throws Exception {
        tap(home.findViewById(tab));
        host.run(300);
        // The adapter's primary fragment is the one the pager shows now.
        Fragment shown = ((HomePagerAdapter) pager.getAdapter()).getPrimaryFragment();
        assertTrue(pager.getCurrentItem() == index && page.isInstance(shown) && shown.getView().isShown());
        // Exactly one tab may be selected: the tapped one.
        for (int other : new int[] {R.id.home_match, R.id.home_discovery, R.id.home_message, R.id.home_profile}) {
            assertTrue(home.findViewById(other).isSelected() == (other == tab));
        }
        return shown.getView();
    }
}
