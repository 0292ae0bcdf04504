package com.cynotro.rokk.homepage;

import static com.cynotro.rokk.AppHost.tap;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.homepage.discovery.DiscoveryFragment;
import com.cynotro.rokk.homepage.facetime.VideoMatchFragment;
import com.cynotro.rokk.homepage.messageindex.MessageIndexFragment;
import com.cynotro.rokk.profilepage.ProfileFragment;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page's four tabs open their pages (match, discovery, messages, profile); back from
 * another page returns to the match page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void tabsOpenTheirPagesAndBackReturnsToMatch() throws Exception {
        HttpEmailLoginAccount.Data login = host.signUpByEmail("ann@example.com", "secret1");
        UserAccountManager.getInstance().saveUserState(login.userInfo, login.sessionID, login.sessionToken, login.salt);
        AppHost.restartProcess();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 10000));
        HomePageActivity home = (HomePageActivity) host.top();
        host.run(500);
        ViewPager pager = home.findViewById(R.id.home_viewpager);

        assertPage(home, pager, R.id.home_match, 0, VideoMatchFragment.class);
        assertPage(home, pager, R.id.home_discovery, 1, DiscoveryFragment.class);
        assertPage(home, pager, R.id.home_message, 2, MessageIndexFragment.class);
        assertPage(home, pager, R.id.home_profile, 3, ProfileFragment.class);

        home.onBackPressed();
        assertTrue(pager.getCurrentItem() == 0 && home.findViewById(R.id.home_match).isSelected());
        assertSame(home, host.top());
    }

    private void assertPage(HomePageActivity home, ViewPager pager, int tab, int index, Class<?> page) throws Exception {
        tap(home.findViewById(tab));
        host.run(300);
        Fragment shown = ((HomePagerAdapter) pager.getAdapter()).getPrimaryFragment();
        assertTrue(pager.getCurrentItem() == index && page.isInstance(shown) && shown.getView().isShown());
        for (int other : new int[] {R.id.home_match, R.id.home_discovery, R.id.home_message, R.id.home_profile}) {
            assertTrue(home.findViewById(other).isSelected() == (other == tab));
        }
    }
}
