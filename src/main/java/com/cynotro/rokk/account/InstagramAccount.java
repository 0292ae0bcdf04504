/*
 * Builds an Instagram profile web address from a name and opens it, steering the view intent to
 * the Instagram app when it is installed and leaving it to any handler otherwise; one lazily
 * created shared instance serves callers.
 */
package com.cynotro.rokk.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cynotro.common.util.AppInstallUtil;

/**
 * Instagram profile links.
 */
public class InstagramAccount {

    private static final String TAG = InstagramAccount.class.getSimpleName();
    private static InstagramAccount instance = null;

    public static InstagramAccount getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new InstagramAccount();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the profile in the Instagram app, or on the web when the app is missing.
     */
    public void openProfile(Activity activity, String name) {
        Uri uri = Uri.parse("https://www.instagram.com/" + name);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The same https address is used either way; only the package restriction changes.
        if (AppInstallUtil.isInstagramInstalled(activity)) {
            intent.setPackage(AppInstallUtil.PKG_INSTAGRAM);
        }
        activity.startActivity(intent);
    }
}
