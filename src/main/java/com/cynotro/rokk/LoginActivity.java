/*
 * Presents the sign-in screen: a looping background video, buttons for several account providers,
 * phone and email sign-in, and terms and privacy links. Callers open it with startLogin, or with
 * startLoginWithRequestCode or startLoginForResult when they want RESULT_OK or RESULT_CANCELED
 * back, and pass a from-page label that onCreate logs. Each successful sign-in path ends in
 * finishLogin, which releases the five provider helpers, sets the result and finishes. Provider
 * callbacks call it directly, email success arrives through onActivityResult, and onCreate and
 * onRestart call it whenever UserAccountManager already reports a valid login. onActivityResult
 * also forwards other request codes to the provider helpers, and onDestroy releases those helpers
 * again.
 */
package com.cynotro.rokk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.AppInstallUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.JDVideoView;
import com.cynotro.common.view.PopupHelper;
import com.cynotro.rokk.account.EmailSignInActivity;
import com.cynotro.rokk.account.FacebookHelper;
import com.cynotro.rokk.account.MobileSignInActivity;
import com.cynotro.rokk.account.QQHelper;
import com.cynotro.rokk.account.TwitterAccount;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.account.WeiboAccount;
import com.cynotro.rokk.account.WeixinAccount;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.frame.BrotherApplication;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.share.JDShareAPIUtil;
import com.cynotro.rokk.tool.share.ShareOptionsDialog;
import com.cynotro.rokk.webview.SimpleWebviewUtil;

public class LoginActivity extends BaseActivity {
    /**
     * Request code that startLoginForResult passes to startLoginWithRequestCode, so the caller's
     * onActivityResult sees 123.
     */
    public static final int REQUEST_LOGIN = 123;

    /**
     * Intent extra key that the start methods write and onCreate reads to tag the analytics event.
     */
    public static final String EXTRA_FROM_PAGE = "from_page";

    /**
     * The bound views are package-private because the generated LoginActivity_ViewBinding assigns
     * them directly. They are null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.facebook_login_btn)
    View mFacebookSignInBtn;

    @BindView(R.id.twitter_login_image)
    ImageView mTwitterSignInImage;

    @BindView(R.id.email_login_image)
    ImageView mEmailSignInImage;

    @BindView(R.id.weibo_login_image)
    ImageView mWeiboLoginBtn;

    @BindView(R.id.phone_login_btn)
    View mPhoneLoginBtn;

    @BindView(R.id.wechat_login_image)
    ImageView mWechatLoginBtn;

    @BindView(R.id.qq_login_image)
    ImageView mQQLoginBtn;

    @BindView(R.id.video_view)
    JDVideoView mVideoView;

    @BindView(R.id.account_terms_text)
    TextView mTermsText;

    @BindView(R.id.account_privacy_text)
    TextView mProcyText;

    @BindView(R.id.skip)
    TextView mSkipView;

    @BindView(R.id.login_more_options_btn)
    TextView mMoreOptionsBtn;

    @BindView(R.id.more_login_layout)
    View mMoreLoginLayout;

    private PopupHelper chooseDialog;

    private void underlineLinks() {
        mSkipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mProcyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTermsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * The caller's onActivityResult receives requestCode together with RESULT_OK or
     * RESULT_CANCELED, as set by finishLogin.
     */
    public static void startLoginWithRequestCode(Activity activity, int requestCode, String fromPage) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FROM_PAGE, fromPage);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the screen without a request code, so the result that finishLogin sets is never
     * delivered to the caller.
     */
    public static void startLogin(Activity activity, String fromPage) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FROM_PAGE, fromPage);
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the layout
        // inflates with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        String fromPage = getIntent().getStringExtra(EXTRA_FROM_PAGE);

        AnalyticsEvents.logLoginFromPage(fromPage);

        // An already valid login finishes at once with RESULT_OK, skipping listener setup and
        // video playback.
        if (UserAccountManager.getInstance().isLoginValid()) {
            finishLogin(true);
        } else {
            underlineLinks();
            setupClickListeners();

            String path = "android.resource://" + getPackageName() + "/" + R.raw.rokk;
            mVideoView.setVideoURI(Uri.parse(path));
            // Restarts playback on each completion, which makes the video loop.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mVideoView.start();
                }
            });
            mVideoView.start();

            mSkipView.setVisibility(View.GONE);

            // Unless this is the overseas version or the debug flag is set, both the more-options
            // button and its layout are hidden. INVISIBLE keeps the space they take in the layout.
            if (!AppInfo.isOverseasVersion(this) && !DebugFlags.debugEnabled) {
                mMoreOptionsBtn.setVisibility(View.INVISIBLE);
                mMoreLoginLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Catches a login that became valid while this screen was in the background, whichever
        // screen produced it.
        if (UserAccountManager.getInstance().isLoginValid()) {
            finishLogin(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setFullScreenEnable(true);
    }

    @Override
    protected void onStart() {
        // Logs the page view before super.onStart, then resumes the video that onStop paused.
        AnalyticsEvents.logPageView("Login");
        super.onStart();

        if (!mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }

    @Override
    protected void onStop() {
        // Pauses only when the video is playing and the view allows pausing; onStart starts it
        // again.
        if (mVideoView.isPlaying() && mVideoView.canPause()) {
            mVideoView.pause();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Playback stops before super.onDestroy. The dialog, the two listener fields and the
        // provider helpers are then cleared, so nothing still holds callbacks into this activity.
        mVideoView.stopPlayback();

        super.onDestroy();

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareDialog = null;
        facebookListener = null;
        twitterListener = null;
        FacebookHelper.release();
        TwitterAccount.release();
        WeiboAccount.release();
        QQHelper.release();
        WeixinAccount.release();
    }

    /**
     * Releases all five provider helpers and then sets the result. For example, a Skip tap passes
     * false and returns RESULT_CANCELED, while a Weibo success passes true and returns RESULT_OK.
     */
    private void finishLogin(boolean loginSuccess) {
        // Release the accounts
        FacebookHelper.release();
        TwitterAccount.release();
        WeiboAccount.release();
        QQHelper.release();
        WeixinAccount.release();

        if (loginSuccess) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void setupClickListeners() {
        // The Facebook and Twitter callbacks come from field initializers, which have already run
        // at construction, so they are non-null here.
        FacebookHelper.getInstance().setupLoginButton(mFacebookSignInBtn, facebookListener);

        TwitterAccount.getInstance().bindLoginView(mTwitterSignInImage, twitterListener);

        // No success callback is bound for phone login. Once it makes the login valid, the check
        // in onRestart finishes this screen.
        mPhoneLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageLogin("Mobile");
                MobileSignInActivity.start(LoginActivity.this);
            }
        });

        mEmailSignInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageLogin("Email");
                // A successful email sign-in is finished in onActivityResult when it arrives with
                // EmailSignInActivity.REQUEST_CODE and RESULT_OK.
                EmailSignInActivity.start(LoginActivity.this, ResourceUtil.getString(R.string.sign_in));
            }
        });

        WeiboAccount.getInstance().bindLoginView(mWeiboLoginBtn, new WeiboAccount.WeiboLoginCallback() {
            @Override
            public void onLoginSuccess() {
                AnalyticsEvents.logPageLogin("Weibo");
                AnalyticsEvents.logUserLogin("login_weibo");
                finishLogin(true);
            }
        });

        // The WeChat and QQ buttons are made visible, and given a callback, only when the matching
        // app is installed. Otherwise their visibility stays as the layout sets it.
        boolean existWeixinApp = AppInstallUtil.isWeixinInstalled(this);

        if (existWeixinApp) {
            mWechatLoginBtn.setVisibility(View.VISIBLE);
            WeixinAccount.getInstance().bindLoginView(mWechatLoginBtn, new WeixinAccount.WeixinLoginCallback() {
                @Override
                public void onLoginSuccess() {
                    AnalyticsEvents.logPageLogin("Wechat");
                    AnalyticsEvents.logUserLogin("login_weixin");
                    finishLogin(true);
                }
            });
        }

        boolean existMobileQQ = AppInstallUtil.isMobileQQInstalled(this);

        if (existMobileQQ) {
            mQQLoginBtn.setVisibility(View.VISIBLE);
            QQHelper.getInstance().setupLoginButton(mQQLoginBtn, new QQHelper.QQLoginCallback() {
                @Override
                public void onLoginSuccess() {
                    AnalyticsEvents.logPageLogin("QQ");
                    AnalyticsEvents.logUserLogin("login_qq");
                    finishLogin(true);
                }
            });
        }

        mTermsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageLogin("Terms");
                SimpleWebviewUtil.startActivityToUserTerms();
            }
        });

        mProcyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageLogin("Privacy");
                SimpleWebviewUtil.startActivityToUserPrivacy();
            }
        });

        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logPageLogin("Skip");
                AnalyticsEvents.logUserSkip();
                // Skipping finishes with RESULT_CANCELED rather than leaving the screen open.
                finishLogin(false);
            }
        });

        mMoreOptionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logPageLogin("MoreOption");

                // One tap swaps the button for the extra login options. Nothing here swaps them
                // back.
                mMoreOptionsBtn.setVisibility(View.INVISIBLE);
                mMoreLoginLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void startLoginForResult(Activity activity, String fromPage) {
        startLoginWithRequestCode(activity, REQUEST_LOGIN, fromPage);
    }

    /**
     * Package-private and null until showShareDialog creates it. onDestroy dismisses it if it is
     * showing and then clears it.
     */
    ShareOptionsDialog shareDialog;

    /**
     * Acts as a toggle: a showing dialog is dismissed and dropped, and otherwise a new one is
     * built on the top activity. Option ids 0 and 1 open email sign-up and sign-in, and any other
     * id dismisses the dialog.
     */
    private void showShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()){
            shareDialog.dismiss();
            shareDialog = null;
        } else {
            shareDialog = new ShareOptionsDialog(BaseActivity.getTopActivity());

            shareDialog.addOption(ResourceUtil.getString(R.string.sign_up), 0);
            shareDialog.addOption(ResourceUtil.getString(R.string.sign_in), 1);

            shareDialog.setShareListener(new ShareOptionsDialog.OptionClickListener() {
                @Override
                public void onShareTypeClick(JDShareAPIUtil.ShareType shareItem) {
                }

                @Override
                public void onOptionClick(int type) {
                    switch (type) {
                        case 0:
                            EmailSignInActivity.start(LoginActivity.this, ResourceUtil.getString(R.string.sign_up));
                            break;
                        case 1:
                            EmailSignInActivity.start(LoginActivity.this, ResourceUtil.getString(R.string.sign_in));
                            break;
                        default:
                            shareDialog.dismiss();
                            break;
                    }
                }
            });

            shareDialog.show();
        }
    }

    /**
     * A fresh content view is inflated on each call, but the PopupHelper is created only on the
     * first call and reused after that. Each choice dismisses the popup before it starts email
     * sign-in. The popup is shown without dimming at the bottom of the window's decor view.
     */
    private void showChooseDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.login_choose_layout, null);

        if (chooseDialog == null) {
            chooseDialog = new PopupHelper(this, contentView);
        }

        TextView signUpText = (TextView) contentView.findViewById(R.id.login_sign_up);
        TextView signInText = (TextView) contentView.findViewById(R.id.login_sign_in);
        TextView cancelText = (TextView) contentView.findViewById(R.id.bottom_view_cancel);

        signUpText.setText(ResourceUtil.getString(R.string.sign_up));
        signInText.setText(ResourceUtil.getString(R.string.sign_in));

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.dismiss();
                EmailSignInActivity.start(LoginActivity.this, ResourceUtil.getString(R.string.sign_up));
            }
        });

        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.dismiss();
                EmailSignInActivity.start(LoginActivity.this, ResourceUtil.getString(R.string.sign_in));
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.dismiss();
            }
        });

        View baseView = getWindow().getDecorView();

        chooseDialog.setDimEnabled(false);

        chooseDialog.showAtBottom(baseView);
    }

    /**
     * Provider callbacks are held in fields so that setupClickListeners can pass them in and
     * onDestroy can null them.
     */
    private TwitterAccount.TwitterLoginCallback twitterListener = new TwitterAccount.TwitterLoginCallback() {
        @Override
        public void onLoginSuccess() {
            AnalyticsEvents.logUserLogin("login_twitter");
            finishLogin(true);
        }
    };

    private FacebookHelper.FacebookLoginCallback facebookListener = new FacebookHelper.FacebookLoginCallback() {
        @Override
        public void onLoginSuccess() {
            AnalyticsEvents.logUserLogin("login_facebook");

            finishLogin(true);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch hands the result on first, and super.onActivityResult always runs
        // afterwards.
        Logger.logDebug("requestCode=" + requestCode + "; resultCode=" + resultCode);
        // EmailSignInActivity.REQUEST_CODE is email sign-in. Only RESULT_OK finishes here; a
        // cancel leaves this screen open.
        if (requestCode == EmailSignInActivity.REQUEST_CODE) {
            // Email sign in
            if (resultCode == RESULT_OK) {
                AnalyticsEvents.logUserLogin("login_email");
                finishLogin(true);
            }
        } else if (requestCode == 140) {
            // Codes 140, FACEBOOK_REQUEST_CODE, 11101 and 10102 are handed unchanged to the
            // matching provider helper.
            TwitterAccount.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == FacebookHelper.FACEBOOK_REQUEST_CODE) {
            FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 11101 ||
                requestCode == 10102) {
            // Any code that matches no branch, such as 7, goes to WeiboAccount.
            QQHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            WeiboAccount.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back counts as a skip. It sends the whole task to the background, finishes this screen
        // and the current home page if there is one, and after a postDelay of 10 asks
        // BrotherApplication to exit the process.
        AnalyticsEvents.logUserSkip();

        moveTaskToBack(true);

        finish();
        if (HomePageActivity.current != null) {
            HomePageActivity.current.finish();
        }


        postDelay(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                if (context != null && context instanceof BrotherApplication) {
                    ((BrotherApplication) context).exitProcess();
                }
            }
        }, 10);
    }
}
