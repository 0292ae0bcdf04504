/*
 * Supplies the four home tabs to a ViewPager and builds each tab's fragment the first time it is
 * asked for, then keeps it in a fixed array indexed by the TAB_ constants. Every later request for
 * the same position returns that cached instance. setPrimaryItem records which fragment and
 * position are currently shown, so callers can read them through the two getters.
 */
package com.cynotro.rokk.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cynotro.rokk.frame.BaseFragment;
import com.cynotro.rokk.homepage.discovery.DiscoveryFragment;
import com.cynotro.rokk.homepage.facetime.VideoMatchFragment;
import com.cynotro.rokk.homepage.messageindex.MessageIndexFragment;
import com.cynotro.rokk.profilepage.ProfileFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * These values serve both as array indices and as the getItem switch cases, so adding a tab
     * means changing the constants, the switch and the array size together.
     */
    public static final int TAB_VIDEO_MATCH = 0;
    public static final int TAB_DISCOVERY = 1;
    public static final int TAB_MESSAGE_INDEX = 2;
    public static final int TAB_PROFILE = 3;

    /**
     * The array length of 4 is also the page count that getCount returns.
     */
    private Fragment[] fragments;
    private Fragment primaryFragment;
    private int primaryPosition;

    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        fragments = new Fragment[4];
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    public int getPrimaryPosition() {
        return primaryPosition;
    }

    /**
     * The empty override does not call super, so FragmentPagerAdapter never detaches a page that
     * scrolls out of range and every created fragment keeps its view.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the first call for a position builds a fragment; for example, a second getItem(1)
        // returns the same DiscoveryFragment instance.
        if (fragments[position] == null) {
            BaseFragment fragment = null;
            switch (position) {
                case TAB_VIDEO_MATCH:
                    fragment = new VideoMatchFragment();
                    break;
                case TAB_DISCOVERY:
                    fragment = new DiscoveryFragment();
                    break;
                case TAB_MESSAGE_INDEX:
                    fragment = new MessageIndexFragment();
                    break;
                case TAB_PROFILE:
                    fragment = new ProfileFragment();
                    break;
                default:
                    break;
            }
            fragments[position] = fragment;
        }
        return fragments[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The object is the one produced by instantiateItem for this position, which is the
        // fragment that getItem supplied.
        primaryFragment = (Fragment) object;
        primaryPosition = position;
    }

}
