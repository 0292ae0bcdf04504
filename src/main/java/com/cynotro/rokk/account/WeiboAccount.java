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
 * Weibo sign-in and profile links. The Weibo SDK is not served, so a tap on the sign-in view ends
 * in the unsupported toast and the callback is never called.
 */
public class WeiboAccount {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String TAG = WeiboAccount.class.getSimpleName();
    private static WeiboAccount instance = null;

    public interface WeiboLoginCallback {
        void onLoginSuccess();
    }

    public static WeiboAccount getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new WeiboAccount();
                }
            }
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public void bindLoginView(ImageView view, final WeiboLoginCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logError("Weibo sign-in is not available");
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

    /**
     * Opens the profile in the Weibo app, or on the web when the app is missing.
     */
    public void openProfile(Activity activity, String uid) {
        Uri uri;
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            uri = Uri.parse("sinaweibo://userinfo?uid=" + uid);
        } catch (Exception e) {
            uri = Uri.parse("https://weibo.com/u/" + uid);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
