/*
 * Runs the main screen: a swipeable pager whose fragments come from HomePagerAdapter, opened on
 * page 1, which is treated as the home page. onCreate registers an account listener with the
 * AccountManager singleton, then builds the pager and startup tools, and only then tells
 * AccountManager the home page exists. Login, account switch and kick-out each close the
 * application's tracked activities and this one, while logout does nothing here. The back key
 * either returns to page 1, lets a HomeFragment consume it, or exits the app. The listener is
 * removed again in onDestroy.
 */
package com.cynotro.rokk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.config.AppConfig;
import com.cynotro.common.view.JDViewPager;
import com.cynotro.rokk.account.AccountManager;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.BrotherApplication;
import com.cynotro.rokk.homepage.HomeFragment;
import com.cynotro.rokk.tool.EventTracker;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.util.StartupUtil;

import java.util.List;

public class HomePageActivity extends BaseActivity {

    @BindView(R.id.home_viewpager)
    JDViewPager mViewPager;

    /**
     * Kept in a field so onDestroy can remove the same instance it registered.
     */
    private AccountManager.AccountListener accountListener;
    private void registerAccountListener() {
        accountListener = new AccountManager.AccountListener() {
            @Override
            public void onLogin() {
                EventTracker.trackLogin();
                // The application's tracked activities are closed first, then this activity is
                // finished explicitly as well.
                finishSession();
                finish();
            }

            @Override
            public void onSwitchAccount() {
                finishSession();
                finish();
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onKickedOut() {
                EventTracker.trackKickedOut();
                finishSession();
                finish();
            }
        };
        if (!AppConfig.isDebug) {
        }
        // Registered before the pager and tools are set up, so account events raised during that
        // setup already reach this screen.
        AccountManager.getInstance().addListener(accountListener);
    }

    /**
     * Plain explicit intent with no extras or flags; the caller must be an Activity, since its
     * startActivity is used.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, HomePageActivity.class);
        activity.startActivity(intent);
    }

    private void initViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        HomePagerAdapter adapter = new HomePagerAdapter(fragmentManager, mViewPager);
        mViewPager.setAdapter(adapter);
        // A limit of 1 keeps one page on each side of the current one alive, so pages 0 and 2 stay
        // built while page 1 is shown.
        mViewPager.setOffscreenPageLimit(1);
        // Page 1 is the start page, and onBackPressed relies on that index to decide whether to
        // exit.
        mViewPager.setCurrentItem(1);
    }

    private void initTools() {
        StartupUtil.init();
        showCommonView();
    }

    private void finishSession() {
        ((BrotherApplication) getApplication()).finishActivities();
    }

    private void showCommonView() {
        new com.cynotro.rokk.commonview.CommonViewHelper(this).showView();
    }

    /**
     * Lets other code lock or unlock swiping on the custom pager.
     */
    public void setViewPagerScrollable(boolean scrollable){
        mViewPager.setScrollable(scrollable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Example: back on page 0 or 2 only scrolls smoothly to page 1, so the app can only be
        // left from page 1.
        if(mViewPager.getCurrentItem() == 1) {
            // A home fragment may consume the back press itself
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            // Fragments that are not HomeFragment are skipped, and the first HomeFragment that
            // returns true stops the loop without finishing anything.
            for(Fragment fragment : fragmentList) {
                if(fragment instanceof HomeFragment) {
                    if(((HomeFragment) fragment).handleBackPressed()) {
                        return;
                    }
                }
            }
            // Nothing consumed the press, so this activity finishes and the application is then
            // asked to exit entirely.
            super.onBackPressed();
            BrotherApplication application = (BrotherApplication) getApplicationContext();
            application.exitApp();
        } else {
            mViewPager.setCurrentItem(1, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background and full-screen mode are set before the base onCreate runs.
        getWindow().setBackgroundDrawable(null);
        setFullScreenEnable(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because binding looks the pager up in the content view and
        // initViewPager needs it.
        ButterKnife.bind(this);

        registerAccountListener();
        initViewPager();
        initTools();

        AccountManager.getInstance().onHomePageCreated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without removal the singleton would keep referencing this destroyed activity through the
        // anonymous listener.
        AccountManager.getInstance().removeListener(accountListener);
        accountListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the base class, then the tracker, then PermissionHelper, in that order.
        EventTracker.trackPermissionsResult(permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
