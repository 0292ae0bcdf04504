/*
 * Signs in as the last of three created users, reaches the search screen through the messages
 * tab's title bar and the friends screen, and checks the results for a user id, part of a nickname
 * and a keyword that matches nobody. A second test starts the screen with a keyword already set.
 * Results are judged by the list's child count and its texts, and the friend request by counting
 * its line in the server log.
 */
package com.cynotro.rokk.homepage.search;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static com.cynotro.rokk.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.friend.FriendActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from the friends screen: a user found by id and by part of the nickname, a friend request
 * from the result (once: a second tap asks nothing more), a keyword nobody matches, and a keyword
 * handed to the screen at its start.
 */
public class SearchTest extends AppTest {

    @Test
    public void findsByIdAndNicknameAsksOnceAndSaysWhenNone() throws Exception {
        HttpEmailLoginAccount.Data bob = host.otherUser("Bob", 0, true);
        host.otherUser("Cara", 1, true);
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, true);
        // The signed-in user is the third one created; the first is the one searched for by id.
        HomePageActivity home = host.startSignedIn(ann);
        tap(home.findViewById(R.id.home_message));
        host.run(300);
        tap(home.findViewById(R.id.message_titlebar).findViewById(R.id.titlebar_right));
        host.follow();
        tap(((FriendActivity) host.top()).findViewById(R.id.friend_search));
        host.follow();
        SearchActivity search = (SearchActivity) host.top();
        EditText input = search.findViewById(R.id.search_input);
        RecyclerView list = search.findViewById(R.id.search_list);

        type(input, bob.userInfo.userID);
        assertTrue(host.runUntil(() -> list.getChildCount() == 1 && texts(list).contains("Bob"), 5000));
        // The first tap sends the request and must show the sent toast.
        tap(list.getChildAt(0).findViewById(R.id.search_addfriend));
        String sent = search.getString(R.string.friend_history_add_friend_tips);
        assertTrue(host.runUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Clearing the toast lets the check below prove that the second tap shows nothing.
        ShadowToast.reset();
        tap(list.getChildAt(0).findViewById(R.id.search_addfriend));
        host.run(1000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Exactly one type=2 request from the signed-in user to the searched user reaches the
        // server, so the second tap sent nothing.
        assertEquals(1, host.server.logLines().stream().filter(l -> l.endsWith("type=2 from " + ann.userInfo.userID + " to " + bob.userInfo.userID)).count());

        // The fragment "car" matches only part of a nickname.
        type(input, "car");
        assertTrue(host.runUntil(() -> list.getChildCount() == 1 && texts(list).contains("Cara"), 5000));

        type(input, "zzz");
        // The empty view shows only when no row matches.
        assertTrue(host.runUntil(() -> search.findViewById(R.id.search_empty).isShown() && list.getChildCount() == 0, 5000));
    }

    /** Started with a keyword, the screen searches for it at once. */
    @Test
    public void startedWithAKeywordSearchesForIt() throws Exception {
        host.otherUser("Cara", 1, true);
        HomePageActivity home = host.startSignedIn(host.otherUser("Ann", 1, true));
        // Starting the screen with a keyword must run the search without any typing.
        SearchActivity.start(home, "car");
        host.follow();
        RecyclerView list = host.top().findViewById(R.id.search_list);
        assertTrue(host.runUntil(() -> list.getChildCount() == 1 && texts(list).contains("Cara"), 5000));
    }
}
