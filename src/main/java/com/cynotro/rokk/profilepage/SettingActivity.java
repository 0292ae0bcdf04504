/*
 * Settings screen. onCreate inflates the layout, binds the annotated view fields through
 * ButterKnife and then runs setupViews, which decides which rows show and calls setupListeners to
 * attach click handlers. Most rows log an analytics label and then open another screen, an
 * external app, a store page or a share sheet. Logout calls the server and closes the screen
 * whatever the server answers. Taps on the version text drive two hidden gestures: one clears the
 * launcher badge, and one reveals a switch that selects the test or production host and clears the
 * stored account preferences.
 */
package com.cynotro.rokk.profilepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.AppMarketUtil;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.AppInstallUtil;
import com.cynotro.common.util.MediaScanUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.SwitchButton;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.FacebookHelper;
import com.cynotro.rokk.account.InstagramAccount;
import com.cynotro.rokk.account.TwitterAccount;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.account.WeiboAccount;
import com.cynotro.rokk.commonview.TitleBarCommon;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.account.HttpLogoutAccount;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.util.ShortcutHelper;
import com.cynotro.rokk.webview.SimpleWebviewUtil;

public class SettingActivity extends BaseActivity
{
    /**
     * Opens this screen from the given activity with the slide-in-from-right animation.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_between_interface_right_in, -1);
    }

    /**
     * Stays true only when none of the four social apps checked in setupViews is installed; the
     * dividers around the follow rows are then hidden.
     */
    private boolean noSocialAccounts = true;

    @BindView(R.id.setting_title_bar)
    TitleBarCommon mTitleBarCommon;

    @BindView(R.id.like_on_weibo_text)
    TextView mWeiboText;

    @BindView(R.id.like_on_facebook_text)
    TextView mFacebookText;

    @BindView(R.id.follow_on_twitter)
    TextView mTwitterText;

    @BindView(R.id.follow_on_instagram)
    TextView mInstagramText;

    @BindView(R.id.follow_line_top)
    View mFollowLineTop;

    @BindView(R.id.follow_line_bottom)
    View mFollowLineBottom;

    @BindView(R.id.about_rokk_text)
    TextView mAboutRokkText;

    @BindView(R.id.score_us)
    TextView mScoreUsText;

    @BindView(R.id.tell_your_friends)
    TextView mTellFriendsText;

    @BindView(R.id.push_message_coinfig_text)
    TextView mPushMessageConfigText;

    @BindView(R.id.block_user_list_text)
    TextView mBlockListText;

    @BindView(R.id.contact_us_text)
    TextView mContactUsText;

    @BindView(R.id.logout_text)
    TextView mLogoutText;

    @BindView(R.id.logout_line_top)
    View mLogoutLineTop;

    @BindView(R.id.log_out_bottom)
    View mLogoutLineBottom;

    @BindView(R.id.version_text)
    TextView mVersionText;

    @BindView(R.id.host_switcher_ly)
    View mHostSwitchLy;

    @BindView(R.id.host_switcher)
    SwitchButton mHostSwitcher;

    /**
     * Must run after ButterKnife.bind, since every field it touches is injected there. Each social
     * row is only ever made visible here, and only when its app is installed. Other rows are only
     * ever hidden here, so their default state comes from the layout.
     */
    private void setupViews() {
        mVersionText.setText(AppInfo.getVersionName(this));

        setupTitleBar();
        setupListeners();

        if (AppInstallUtil.isWeiboInstalled(this)) {
            mWeiboText.setVisibility(View.VISIBLE);
            noSocialAccounts = false;
        }
        if (AppInstallUtil.isFacebookInstalled(this)) {
            mFacebookText.setVisibility(View.VISIBLE);
            noSocialAccounts = false;
        }
        if (AppInstallUtil.isTwitterInstalled(this)) {
            mTwitterText.setVisibility(View.VISIBLE);
            noSocialAccounts = false;
        }
        if (AppInstallUtil.isInstagramInstalled(this)) {
            mInstagramText.setVisibility(View.VISIBLE);
            noSocialAccounts = false;
        }

        if (noSocialAccounts) {
            mFollowLineTop.setVisibility(View.GONE);
            mFollowLineBottom.setVisibility(View.GONE);
        }

        if (AppInfo.isAboutHidden()) {
            mAboutRokkText.setVisibility(View.GONE);
        }

        // Without a valid login, the logout row and both of its dividers are removed together, so
        // no empty separator lines remain.
        if (!UserAccountManager.getInstance().isLoginValid()) {
            mLogoutText.setVisibility(View.GONE);
            mLogoutLineBottom.setVisibility(View.GONE);
            mLogoutLineTop.setVisibility(View.GONE);
        }
    }

    /**
     * Each row's handler logs its own label through logPageSetting before acting; the title bar's
     * back button does not log.
     */
    private void setupListeners() {
        mTitleBarCommon.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mWeiboText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("Weibo");
                // Opens a fixed profile through the Weibo account helper. The Facebook, Twitter
                // and Instagram rows below do the same, each with its own fixed identifiers.
                WeiboAccount.getInstance().openProfile(SettingActivity.this, "1000000001");
            }
        });

        mFacebookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("Facebook");
                FacebookHelper.openFacebookPage((Context) SettingActivity.this, "1000000000000002", "exampleaccount");
            }
        });

        mTwitterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("Twitter");
                TwitterAccount.getInstance().openProfile(SettingActivity.this, "1000000003", "exampleaccount");
            }
        });

        mInstagramText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("Instagram");
                InstagramAccount.getInstance().openProfile(SettingActivity.this, "exampleaccount");
            }
        });

        mScoreUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("ScoreUs");
                // The store page is looked up by this app's own package name, taken from the
                // application context.
                Context context = AppContextHolder.getContext();
                String pkgName = context.getPackageName();
                AppMarketUtil.openMarketDetail(pkgName, "");
            }
        });

        mTellFriendsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("TellFriends");
                // The shared text is a string resource with the site address appended directly
                // after it; no separator is added here.
                String subject = ResourceUtil.getString(R.string.share_text_sms) + "http://www.sample.example/";
                MediaScanUtil.shareText(BaseActivity.getTopActivity(), subject);
            }
        });

        mAboutRokkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("AboutRokk");
                SimpleWebviewUtil.startActivityToAboutRokk();
            }
        });

        mPushMessageConfigText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("MessageSetting");
                PushMessageConfigActivity.start(SettingActivity.this);
            }
        });

        mBlockListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("BlockList");
                BlockListActivity.start(SettingActivity.this);
            }
        });

        mContactUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("ContactUs");
                ContactUsActivity.start(BaseActivity.getTopActivity());
            }
        });

        mLogoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageSetting("Logout");
                logout();
            }
        });

        // The tap count lives as long as this screen and is never reset. The host switch gesture
        // is checked against that running total; the badge gesture uses its own windowed count.
        mVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionTapCount++;
                // The first tap, or the first tap after a window has run out, starts the window
                // for the badge gesture.
                long now = System.currentTimeMillis();
                // For example, taps at 0 s, 1.2 s and 1.9 s give badgeTapCount 1, 2 and 3 and
                // clear the badge. A tap at 2.5 s is 2.5 s after the window began, so it starts a
                // new window with a count of 1.
                if (versionTapCount == 1 || now - firstClickTime >= 2000L) {
                    firstClickTime = now;
                    badgeTapCount = 0;
                }
                badgeTapCount++;

                // 2秒内连续点击3次，清除角标
                if (badgeTapCount == 3) {
                    // Only the exact third tap of a window clears the badge; a fourth tap in the
                    // same window does nothing more.
                    ShortcutHelper.updateBadge(getBaseContext(), 0);
                }

                // From the ninth tap on, counted over the whole visit and only on the develop
                // channel, the host switch row appears. Each further tap reloads the switch
                // position from the stored test-host preference.
                if (versionTapCount > 8 && "develop".equalsIgnoreCase(AppInfo.channel)) {
                    mHostSwitchLy.setVisibility(View.VISIBLE);
                    mHostSwitcher.setChecked(ConfigPreference.getTestHost());
                }
            }
        });

        mHostSwitcher.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton sb, boolean isChecked) {
                AnalyticsEvents.logPageSetting("HostSwither");

                // The same boolean drives both the test-server flag and the stored test-host choice.
                DebugFlags.testServer = isChecked;
                ConfigPreference.setTestHost(DebugFlags.testServer);

                // Account preferences are cleared on every toggle, in either direction. The toast
                // tells the user that the switch takes effect on the next app start.
                UserAccountManager.getInstance().clearPreference();

                if (isChecked) {
                    ToastUtil.showToast("已切换为测试网，应用下次启动时生效");
                } else {
                    ToastUtil.showToast("已切换为正式网，应用下次启动时生效");
                }
            }
        });
    }

    /**
     * Sends the logout request. Success, business error and HTTP error all lead to onLogoutDone,
     * so the local sign-out and closing of the screen happen whatever the server reports.
     */
    private void logout() {
        new HttpLogoutAccount().execute(null, new ResponseListener<BaseType>() {
            @Override
            public void onBizError(int eno, String emsg) {
                onLogoutDone();
            }

            @Override
            public void onSuccess(BaseType data) {
                onLogoutDone();
            }

            @Override
            public void onHttpError(int eno, String emsg) {
                onLogoutDone();
            }
        });
    }

    /**
     * Runs from the logout response callbacks, not from the tap itself. It logs the event and
     * passes the sign-out to UserAccountManager before closing the screen.
     */
    private void onLogoutDone() {
        AnalyticsEvents.logUserLogout();
        UserAccountManager.getInstance().notifyUserLogout();
        finish();
    }

    /**
     * Shared by the title bar's back button and the hardware back key, so both leave with the
     * slide-out-to-right animation, the counterpart of the one used in start.
     */
    private void goBack() {
        finish();
        overridePendingTransition(-1, R.anim.translate_between_interface_right_out);
    }

    public void setupTitleBar() {
        mTitleBarCommon.setLeftImageResource(R.mipmap.ic_back_gray);
        mTitleBarCommon.setTitleResource(R.string.setting);

        int color = ResourceUtil.getColor(R.color.com_si2);
        mTitleBarCommon.setTitleTextColor(color);
    }

    /**
     * Binding must come after setContentView, because ButterKnife looks the views up in the
     * inflated layout. It must also come before setupViews, which uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        setupViews();
    }

    /**
     * versionTapCount counts every version tap for this screen's lifetime, and badgeTapCount
     * counts taps in the current badge window. firstClickTime marks when that window began; it
     * starts at 0, which the versionTapCount == 1 check makes irrelevant on the first tap.
     */
    private int versionTapCount = 0;
    private int badgeTapCount = 0;
    private long firstClickTime;
    /**
     * Consumes the back key by returning true, so the default handling does not also close the
     * screen without the exit animation. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs a page view each time the screen becomes visible, including returns from the screens
     * opened here.
     */
    @Override
    protected void onStart() {
        AnalyticsEvents.logPageView("Setting");

        super.onStart();
    }
}
