package com.cynotro.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;

import java.util.List;
import java.util.Locale;

/**
 * App identity and environment. AppConfig.initialize fills the static fields at start-up.
 */
public class AppInfo {

    /** Package of the main app; another package id is the alternate store listing. */
    public static final String MAIN_PACKAGE = "com.cynotro.rokk";

    /** Manifest meta-data PRODUCT_ID, sent as "productID". */
    public static String PRODUCT_ID = "";
    /** Distribution channel, sent as "channelID"; "develop" for development builds. */
    public static String channel = "";
    public static String packageName = "";
    /** Device region is mainland China. */
    public static boolean isChinese = false;

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getChannel(Context context) {
        return channel;
    }

    public static boolean isChineseLocale() {
        return isChinese;
    }

    public static boolean isOverseasVersion(Context context) {
        return !isChinese;
    }

    /** The about page is the overseas web site. */
    public static boolean isAboutHidden() {
        return isChinese;
    }

    public static boolean isDebug() {
        return DebugFlags.debugEnabled;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Store products are per package, so an alternate package id uses its own product names. */
    public static boolean isAlternateChannel(Context context) {
        return !MAIN_PACKAGE.equals(context.getPackageName());
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Face masks and filters record through a MediaCodec input surface (API 18) and need OpenGL ES 2.
     */
    public static boolean isDeviceSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isSupported(Context context) {
        return isDeviceSupported(context);
    }

    /** The app's process is in the foreground. */
    public static boolean isActive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
