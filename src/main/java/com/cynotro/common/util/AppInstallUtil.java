/*
 * Answers whether given apps are present on the device by asking the package manager for each
 * package name. Each named check passes one of the constants to isInstalled, and isQQInstalled
 * accepts either of two packages.
 */
package com.cynotro.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the social apps the app shares to or signs in with are installed.
 */
public class AppInstallUtil {

    public static final String PKG_WEIXIN = "com.tencent.mm";
    public static final String PKG_MOBILE_QQ = "com.tencent.mobileqq";
    public static final String PKG_QQ_LITE = "com.tencent.qqlite";
    public static final String PKG_FACEBOOK = "com.facebook.katana";
    public static final String PKG_MESSENGER = "com.facebook.orca";
    public static final String PKG_TWITTER = "com.twitter.android";
    public static final String PKG_INSTAGRAM = "com.instagram.android";
    public static final String PKG_LINE = "jp.naver.line.android";
    public static final String PKG_WEIBO = "com.sina.weibo";

    /**
     * Gets its answer from whether getPackageInfo throws. Flags 0 asks for no extra detail, and
     * only NameNotFoundException is caught, so any other failure reaches the caller. A package
     * hidden from this app by the platform's package-visibility rules also throws, so it reads as
     * not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, PKG_WEIXIN);
    }

    public static boolean isMobileQQInstalled(Context context) {
        return isInstalled(context, PKG_MOBILE_QQ);
    }

    /** Mobile QQ or QQ Lite. */
    public static boolean isQQInstalled(Context context) {
        // The second lookup runs only when the first is false, so with both packages present the
        // call costs one query.
        return isMobileQQInstalled(context) || isInstalled(context, PKG_QQ_LITE);
    }

    public static boolean isFacebookInstalled(Context context) {
        return isInstalled(context, PKG_FACEBOOK);
    }

    public static boolean isMessengerInstalled(Context context) {
        return isInstalled(context, PKG_MESSENGER);
    }

    public static boolean isTwitterInstalled(Context context) {
        return isInstalled(context, PKG_TWITTER);
    }

    public static boolean isInstagramInstalled(Context context) {
        return isInstalled(context, PKG_INSTAGRAM);
    }

    public static boolean isLineInstalled(Context context) {
        return isInstalled(context, PKG_LINE);
    }

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, PKG_WEIBO);
    }
}
