/*
 * Shows the login screen with phone, Wechat, QQ and Weibo sign-in plus terms and privacy links
 * over a looping bundled video. In debug builds a checkbox switches AppConfig.useTestHost and
 * stores the choice, and a skip link is shown; release builds hide both and force the live host.
 * onCreate first tries automatic login, and if that succeeds, no listeners or video are set up.
 * Every success path, whether auto-login, a provider callback, skip or the matching activity
 * result, ends in finishLogin, which opens HomePageActivity, releases the three provider managers
 * and closes this screen.
 */
package com.cynotro.rokk;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.config.AppConfig;
import com.cynotro.rokk.account.AccountManager;
import com.cynotro.rokk.account.MobileSignInActivity;
import com.cynotro.rokk.account.QQLoginManager;
import com.cynotro.rokk.account.WechatLoginManager;
import com.cynotro.rokk.account.WeiboLoginManager;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.EventTracker;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;
import com.cynotro.rokk.tool.share.ShareDialog;
import com.cynotro.rokk.webview.SimpleWebviewUtil;

public class LoginZhActivity extends BaseActivity {

    @BindView(R.id.login_image_phone) ImageView mPhoneSignInImage;
    @BindView(R.id.login_image_wechat) ImageView mWechatSignInImage;
    @BindView(R.id.login_image_qq) ImageView mQQSignInImage;
    @BindView(R.id.login_image_weibo) ImageView mWeiboSignInImage;
    @BindView(R.id.video_view) VideoView mVideoView;
    @BindView(R.id.account_sign_terms_text) TextView mTermsText;
    @BindView(R.id.account_sign_privacy_text) TextView mProcyText;
    @BindView(R.id.host_switcher) CheckBox mHostSwitcher;
    @BindView(R.id.skip) TextView mSkipView;

    ShareDialog shareDialog;

    /**
     * Only called when automatic login did not happen.
     */
    private void initListeners() {
        mPhoneSignInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.track("login_phone");
                MobileSignInActivity.launch(LoginZhActivity.this);
            }
        });

        // The provider managers are handed the image views to handle the taps themselves; each
        // success callback tracks an event and then leaves through finishLogin.
        WechatLoginManager.getInstance().bindLoginView(mWechatSignInImage, new WechatLoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                EventTracker.track("login_weixin");
                finishLogin();
            }
        });

        QQLoginManager.getInstance().bindLoginView(mQQSignInImage, new QQLoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                EventTracker.track("login_qq");
                finishLogin();
            }
        });

        WeiboLoginManager.getInstance().bindLoginView(mWeiboSignInImage, new WeiboLoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                EventTracker.track("login_weibo");
                finishLogin();
            }
        });

        mTermsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleWebviewUtil.startActivityToUserTerms();
            }
        });
        mProcyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleWebviewUtil.startActivityToUserPrivacy();
            }
        });

        // Only reachable in debug builds, because release builds hide this view; it goes home
        // without signing in.
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishLogin();
            }
        });
    }

    /**
     * Example: a logged-in user returns true at once; a user who has not explicitly logged out
     * returns true if tryRestoreLogin(true) succeeds; otherwise false. When true, finishLogin has
     * already run, so the caller must skip the rest of its setup.
     */
    private boolean tryAutoLogin() {
        boolean autoLogin = false;
        if (AccountManager.getInstance().isLoggedIn()) {
            autoLogin = true;
            finishLogin();
        } else if (!AccountManager.getInstance().hasLoggedOut() && AccountManager.getInstance().tryRestoreLogin(true)) {
            autoLogin = true;
            finishLogin();
        }
        return autoLogin;
    }

    /**
     * The home page is launched before this activity finishes, and the static provider managers
     * are released so they stop holding this screen's views and callbacks.
     */
    private void finishLogin() {
        HomePageActivity.launch(this);
        WechatLoginManager.release();
        WeiboLoginManager.release();
        QQLoginManager.release();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: code 100 with result 1 finishes login; codes 11101 and 10102 go to QQ; any
        // other code, including 100 with a different result, falls through to the Weibo handler.
        if (requestCode == 100
                && resultCode == 1) {
            finishLogin();
        } else if (requestCode == 11101 || requestCode == 10102) {
            // QQ login results; everything else goes to the Weibo handler
            QQLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            WeiboLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // The base class sees every result after the provider managers have handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_zh);
        ButterKnife.bind(this);

        // In debug, a checked box means the live host, so a stored test-host value of true shows
        // the box unchecked.
        if (AppConfig.isDebug) {
            AppConfig.useTestHost = ConfigPreference.isTestHost();
            mHostSwitcher.setChecked(!AppConfig.useTestHost);
            mHostSwitcher.setVisibility(View.VISIBLE);
            mHostSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AppConfig.useTestHost = !isChecked;
                    ConfigPreference.setTestHost(AppConfig.useTestHost);
                }
            });
        } else {
            mHostSwitcher.setVisibility(View.GONE);
            mSkipView.setVisibility(View.GONE);
            // Release ignores any stored preference and always uses the live host.
            AppConfig.useTestHost = false;
        }

        if (!tryAutoLogin()) {
            initListeners();

            // Builds an android.resource URI from the package name and the raw resource id.
            mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video_first));
            // Restarting on completion makes the video loop indefinitely.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mVideoView.start();
                }
            });
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base teardown; the managers are released here too, which
        // covers leaving without a successful login.
        mVideoView.stopPlayback();
        super.onDestroy();

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareDialog = null;

        WechatLoginManager.release();
        WeiboLoginManager.release();
        QQLoginManager.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen mode is reapplied on every resume, not just once.
        setFullScreenEnable(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resumes the video on return only if it is not already playing; onStop pauses it only if
        // it is playing and pausable.
        if (!mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    @Override
    protected void onStop() {
        if(mVideoView.isPlaying() && mVideoView.canPause()) {
            mVideoView.pause();
        }

        super.onStop();
    }
}
