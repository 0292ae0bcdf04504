/*
 * Wraps Weibo SDK sign-in and Weibo profile links in one lazily created instance; building it
 * installs the SDK with the app key and redirect address. Each tap on the bound view makes a new
 * SsoHandler on the top activity and starts authorisation. A success passes the token's uid and
 * token string to OpenLoginHelper, and its success runs the caller's callback. The activity's
 * results must reach onActivityResult, which hands them to the latest SsoHandler.
 */
package com.cynotro.rokk.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.frame.BaseActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Weibo sign-in and profile links. A tap on the sign-in view asks the Weibo SDK for the user's
 * authorisation, then signs in to the server with the Weibo uid and token; a cancelled or failed
 * authorisation only logs.
 */
public class WeiboAccount {

    /**
     * Passed to the SDK in the AuthInfo that the constructor builds.
     */
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String TAG = WeiboAccount.class.getSimpleName();
    private static WeiboAccount instance = null;

    public interface WeiboLoginCallback {
        void onLoginSuccess();
    }

    private SsoHandler ssoHandler;

    public static WeiboAccount getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                // Locks on the TAG string and checks again, so only one of two racing callers runs
                // the SDK install.
                if (instance == null) {
                    instance = new WeiboAccount();
                }
            }
        }
        return instance;
    }

    private WeiboAccount() {
        WbSdk.install(AppContextHolder.getAppContext(),
                new AuthInfo(AppContextHolder.getAppContext(), WEIBO_APP_KEY, WEIBO_REDIRECT_URL, ""));
    }

    /**
     * Clears the reference only; a later getInstance installs the SDK again.
     */
    public static void release() {
        instance = null;
    }

    public void bindLoginView(ImageView view, final WeiboLoginCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field and replaced on every tap, because onActivityResult must deliver
                // the result to the handler that started the current authorisation.
                ssoHandler = new SsoHandler(BaseActivity.getTopActivity());
                ssoHandler.authorize(new WbAuthListener() {
                    @Override
                    public void onSuccess(Oauth2AccessToken token) {
                        // The uid string from the token is sent as the open id.
                        OpenLoginHelper.login(OpenLoginType.OPEN_TYPE_WEIBO, token.getUid(), token.getToken(), new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onLoginSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void cancel() {
                        Logger.logDebug("Weibo authorisation cancelled");
                    }

                    @Override
                    public void onFailure(WbConnectErrorMessage message) {
                        // A failure reaches neither the callback nor a toast.
                        Logger.logError("Weibo authorisation failed: " + message.getErrorMessage());
                    }
                });
            }
        });
    }

    /**
     * Hands the Weibo SDK the result of its authorisation.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("requestCode=" + requestCode + "; resultCode=" + resultCode);
        // The handler is null until the first tap, so results that arrive before any authorisation
        // are dropped.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the profile in the Weibo app, or on the web when the app is missing.
     */
    public void openProfile(Activity activity, String uid) {
        Uri uri;
        try {
            // getPackageInfo throws when Weibo is absent, and the catch then switches to the web
            // address, so any exception from the lookup leads to the web.
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            uri = Uri.parse("sinaweibo://userinfo?uid=" + uid);
        } catch (Exception e) {
            uri = Uri.parse("https://weibo.com/u/" + uid);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
