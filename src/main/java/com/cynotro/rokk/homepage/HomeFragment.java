/*
 * Hosts the home screen: a pager of tab pages changed only through four tab icons or through
 * SwitchPageEvent messages on the EventBus, with the pager's scrolling turned off by
 * setScrollable(false). onCreateView finds the views and marks the match icon selected, then
 * onActivityCreated attaches the HomePagerAdapter and opens the match page, so both must run
 * before any tab switch. The four show methods share selectedTab to move the highlight from one
 * icon to another. Events either switch tabs here or open other activities above the current top
 * activity, and back presses fall back to the match page before the host may exit.
 */
package com.cynotro.rokk.homepage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.view.JDViewPager;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.event.SwitchPageEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.BaseFragment;
import com.cynotro.rokk.homepage.facetime.MatchActivity;
import com.cynotro.rokk.homepage.facetime.VideoMatchFragment;
import com.cynotro.rokk.homepage.friend.ChatHistoryActivity;
import com.cynotro.rokk.homepage.friend.FriendActivity;
import com.cynotro.rokk.homepage.friend.FriendRequestActivty;
import com.cynotro.rokk.homepage.record.RecordActivity;
import com.cynotro.rokk.homepage.search.SearchActivity;
import com.cynotro.rokk.profilepage.ProfileEditActivity;
import com.cynotro.rokk.profilepage.SettingActivity;
import com.cynotro.rokk.profilepage.WalletActivity;
import com.cynotro.rokk.webview.SimpleWebviewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    private View rootView;

    private View toolbar;

    private ImageView messageTab;

    private ImageView matchTab;

    private ImageView profileTab;

    private ImageView discoveryTab;

    private JDViewPager viewPager;

    private HomePagerAdapter pagerAdapter;

    /**
     * Icon currently shown as selected. It starts as matchTab in onCreateView and afterwards
     * always holds one of the four tab icons, since only the show methods assign it. It must be
     * set before any show method runs, because each one calls setSelected(false) on it.
     */
    private View selectedTab;

    /**
     * Each listener only forwards to its show method, and all state changes happen there. Tapping
     * the icon that is already selected still sets the pager item but leaves the highlight alone.
     */
    private void initListeners() {
        this.matchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.showMatchPage();
            }
        }); this.profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.showProfilePage();
            }
        }); this.messageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.showMessagePage();
            }
        }); this.discoveryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment.this.showDiscoveryPage();
            }
        });
    }

    /**
     * Jumps straight to the match page without the paging animation (second argument false), then
     * moves the highlight. Tapping match while match is selected changes nothing more; tapping it
     * while profile is selected selects match, deselects profile and records match as selectedTab.
     */
    private void showMatchPage() {
        this.viewPager.setCurrentItem(HomePagerAdapter.TAB_VIDEO_MATCH, false);
        if (this.selectedTab != this.matchTab) {
            this.matchTab.setSelected(true);
            this.selectedTab.setSelected(false);
            this.selectedTab = this.matchTab;
        }
    }

    /**
     * Same steps as showMatchPage, for the discovery page and its icon.
     */
    private void showDiscoveryPage() {
        this.viewPager.setCurrentItem(HomePagerAdapter.TAB_DISCOVERY, false);
        if (this.selectedTab != this.discoveryTab) {
            this.discoveryTab.setSelected(true);
            this.selectedTab.setSelected(false);
            this.selectedTab = this.discoveryTab;
        }
    }

    /**
     * Same steps as showMatchPage, for the message page and its icon.
     */
    private void showMessagePage() {
        this.viewPager.setCurrentItem(HomePagerAdapter.TAB_MESSAGE_INDEX, false);
        if (this.selectedTab != this.messageTab) {
            this.messageTab.setSelected(true);
            this.selectedTab.setSelected(false);
            this.selectedTab = this.messageTab;
        }
    }

    /**
     * Same steps as showMatchPage, for the profile page and its icon.
     */
    private void showProfilePage() {
        this.viewPager.setCurrentItem(HomePagerAdapter.TAB_PROFILE, false);
        if (this.selectedTab != this.profileTab) {
            this.profileTab.setSelected(true);
            this.selectedTab.setSelected(false);
            this.selectedTab = this.profileTab;
        }
    }

    // Returns true when the back press was consumed by the current page or by switching back to the match page.
    @Override
    public boolean handleBackPressed() {
        // The current page gets the first chance, so every page the adapter returns must be a
        // BaseFragment for this cast. If the page declines and is not the match page, back moves
        // to the match page; for example, back from the profile page lands on match and returns
        // true. False reaches HomePageActivity only on the match page with nothing consumed, and
        // the activity then runs its two-press exit.
        boolean handled;
        if (((BaseFragment) this.pagerAdapter.getPrimaryFragment()).handleBackPressed()) {
            handled = true;
        } else if (!(this.pagerAdapter.getPrimaryFragment() instanceof VideoMatchFragment)) {
            showMatchPage();
            handled = true;
        } else {
            handled = false; }
        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so viewPager already exists. The adapter uses the child
        // fragment manager, so the page fragments are nested inside this fragment and follow its
        // lifecycle.
        super.onActivityCreated(savedInstanceState); FragmentManager fragmentManager = getChildFragmentManager();
        this.pagerAdapter = new HomePagerAdapter(fragmentManager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so with the four tabs no
        // page fragment is destroyed when switching between them.
        this.viewPager.setOffscreenPageLimit(3);
        // Starts on the match page so the pager agrees with selectedTab, which onCreateView set to
        // matchTab.
        this.viewPager.setCurrentItem(HomePagerAdapter.TAB_VIDEO_MATCH);
        this.viewPager.setScrollable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime and paired with the unregister in onDestroy,
        // so switch events arrive even while the fragment is not resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_home, null);
        this.toolbar = this.rootView.findViewById(R.id.home_toolbar);
        this.matchTab = ((ImageView) this.rootView.findViewById(R.id.home_match));
        this.discoveryTab = ((ImageView) this.rootView.findViewById(R.id.home_discovery));
        this.profileTab = ((ImageView) this.rootView.findViewById(R.id.home_profile));
        this.messageTab = ((ImageView) this.rootView.findViewById(R.id.home_message));
        this.viewPager = ((JDViewPager) this.rootView.findViewById(R.id.home_viewpager));
        // Set before initListeners and before any event can switch tabs, because every show method
        // deselects selectedTab.
        this.selectedTab = this.matchTab;
        this.matchTab.setSelected(true);
        initListeners();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

     @Subscribe(threadMode=ThreadMode.MAIN)
     public void onMessageEvent(final SwitchPageEvent event) {
        Logger.logDebug("event=" + event);
        // Delivered on the main thread (ThreadMode.MAIN), so the tab views can be touched
        // directly. A null event is ignored, and a page value not listed below falls through the
        // switch and does nothing.
        if (event != null) {
            try {
               switch (event.toPage){
                   // The only case that both switches the tab here and opens an activity on top.
                   case SwitchPageEvent.PAGE_MATCH:
                       showMatchPage();
                       MatchActivity.start(BaseActivity.getTopActivity(), 0);
                       break;
                   // PAGE_FRIEND and PAGE_FRIEND_LIST open the same screen, as do PAGE_REOCRD
                   // and PAGE_MASK.
                   case SwitchPageEvent.PAGE_FRIEND:
                   case SwitchPageEvent.PAGE_FRIEND_LIST:
                       FriendActivity.start(BaseActivity.getTopActivity());
                       break;
                   // The message, profile and discovery cases only switch tabs in this pager. The
                   // other cases start activities from BaseActivity.getTopActivity(), so they open
                   // above whatever screen is in front.
                   case SwitchPageEvent.PAGE_MESSAGE:
                       showMessagePage();
                       break;
                   case SwitchPageEvent.PAGE_PROFILE:
                       showProfilePage();
                       break;
                   case SwitchPageEvent.PAGE_DISCOVERY:
                       showDiscoveryPage();
                       break;
                   case SwitchPageEvent.PAGE_REOCRD:
                   case SwitchPageEvent.PAGE_MASK:
                       RecordActivity.start(BaseActivity.getTopActivity());
                       break;
                   case SwitchPageEvent.PAGE_WALLET:
                       WalletActivity.start(BaseActivity.getTopActivity());
                       break;
                   case SwitchPageEvent.PAGE_SEARCH:
                       SearchActivity.start(BaseActivity.getTopActivity());
                       break;
                   case SwitchPageEvent.PAGE_FRIEND_REQUEST:
                       FriendRequestActivty.start(BaseActivity.getTopActivity());
                       break;
                   case SwitchPageEvent.PAGE_CHAT_HISTORY:
                       ChatHistoryActivity.start(BaseActivity.getTopActivity());
                       break;
                   case SwitchPageEvent.PAGE_ROKK_MSG:
                       SimpleWebviewUtil.startActivitySystemMsg();
                       break;
                   case SwitchPageEvent.PAGE_PROFILE_EDIT:
                       // The 124 here is the edit type, not EDIT_TYPE_COMPLETE, so the screen edits.
                       // The result comes back under REQUEST_CODE_EDIT, which
                       // HomePageActivity.onActivityResult answers with notifyUserRefreshed.
                       ProfileEditActivity.start(BaseActivity.getTopActivity(), UserAccountManager.getInstance().getUserInfo(), 124);
                       break;
                   case SwitchPageEvent.PAGE_SETTING:
                       SettingActivity.start(BaseActivity.getTopActivity());
                       break;
               }
            } catch (Exception e) {
                Logger.logException(e);
                // Retry the same event a little later.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry goes through this same method, so if it throws again, another
                        // attempt is scheduled 300 ms later.
                        Logger.logDebug("event=" + event);
                        HomeFragment.this.onMessageEvent(event);
                    }
                }, 300L);
            }
        }
    }

    @Override
    public void onResume() {
        // The host must be a BaseActivity. Its current full-screen setting is applied again on
        // every resume, so coming back from an activity opened above restores the mode the
        // activity records.
        super.onResume(); BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.setFullScreenEnable(baseActivity.isFullScreen());
    }
}
