/*
 * Wraps Twitter Kit sign-in and Twitter profile links in one lazily created instance. Creating it
 * initialises Fabric with TwitterCore and the consumer key and secret, then makes the
 * TwitterAuthClient that every tap uses. bindLoginView makes a view start authorisation on the top
 * activity; on success the user id and token go to OpenLoginHelper, and its success runs the
 * caller's callback. The hosting activity forwards its results through onActivityResult so that
 * Twitter Kit can finish the authorisation.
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
import com.cynotro.rokk.protocol.account.HttpOpenLoginAccount;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

/**
 * Twitter sign-in, install check and profile links. A tap on the sign-in view asks Twitter Kit for
 * the user's authorisation, then signs in to the server with the Twitter user id and token (the
 * request carries the twitterKey); a cancelled or failed authorisation only logs.
 */
public class TwitterAccount {

    /**
     * These are read only when the instance is built, so a change after the first getInstance has
     * no effect until release and a new getInstance.
     */
    public static String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    public static String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String TAG = TwitterAccount.class.getSimpleName();
    private static TwitterAccount instance = null;

    public interface TwitterLoginCallback {
        void onLoginSuccess();
    }

    private TwitterAuthClient authClient;

    public static TwitterAccount getInstance() {
        if (instance == null) {
            // The lock is the TAG string, and the inner check stops two callers that both passed
            // the first null test from each building an instance.
            synchronized (TAG) {
                if (instance == null) {
                    instance = new TwitterAccount();
                }
            }
        }
        return instance;
    }

    private TwitterAccount() {
        Fabric.with(AppContextHolder.getAppContext(), new TwitterCore(new TwitterAuthConfig(consumerKey, consumerSecret)));
        authClient = new TwitterAuthClient();
    }

    /**
     * Drops only the reference; the next getInstance builds a new instance and initialises Fabric
     * again.
     */
    public static void release() {
        instance = null;
    }

    public void bindLoginView(ImageView view, final TwitterLoginCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Authorisation runs against whatever activity is on top when the view is tapped,
                // not the view's own context.
                authClient.authorize(BaseActivity.getTopActivity(), new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // The numeric Twitter user id is sent as its decimal string in the open
                        // id.
                        OpenLoginHelper.login(HttpOpenLoginAccount.OpenLoginRequest.OPEN_TYPE_TWITTER,
                                String.valueOf(result.data.getUserId()), result.data.getAuthToken().token,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onLoginSuccess();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // Nothing reaches the caller's callback on this path.
                        Logger.logError("Twitter authorisation failed: " + exception.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Hands Twitter Kit the result of its authorisation (request code 140).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("requestCode=" + requestCode + "; resultCode=" + resultCode);
        // Every result is forwarded unfiltered; picking out its own request is left to Twitter
        // Kit.
        authClient.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isTwitterInstalled(Activity activity) {
        try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false; any other exception also counts as not installed.
            activity.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the profile in the Twitter app by id, or on the web by name when the app is missing.
     */
    public void openProfile(Activity activity, String id, String name) {
        Uri uri;
        // The app link takes the numeric id and the web fallback takes the screen name, so callers
        // must pass both.
        if (isTwitterInstalled(activity)) {
            uri = Uri.parse("twitter://user?user_id=" + id);
        } else {
            uri = Uri.parse("https://twitter.com/" + name);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
