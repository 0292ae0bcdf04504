package com.cynotro.rokk.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;

/**
 * Twitter sign-in, install check and profile links. Twitter Kit is not served and its stand-in
 * signs no one in, so a tap on the sign-in view ends in the unsupported toast and the callback is
 * never called.
 */
public class TwitterAccount {

    public static String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    public static String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String TAG = TwitterAccount.class.getSimpleName();
    private static TwitterAccount instance = null;

    public interface TwitterLoginCallback {
        void onLoginSuccess();
    }

    public static TwitterAccount getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new TwitterAccount();
                }
            }
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public void bindLoginView(ImageView view, final TwitterLoginCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logError("Twitter sign-in is not available");
                ToastUtil.showToast(R.string.account_open_type_unsupport);
            }
        });
    }

    /**
     * No sign-in is ever started, so no result is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("requestCode=" + requestCode + "; resultCode=" + resultCode);
    }

    public boolean isTwitterInstalled(Activity activity) {
        try {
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
        if (isTwitterInstalled(activity)) {
            uri = Uri.parse("twitter://user?user_id=" + id);
        } else {
            uri = Uri.parse("https://twitter.com/" + name);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
