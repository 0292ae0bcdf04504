/*
 * Reads the app's identity from the manifest and environment into the static AppInfo fields, then
 * derives the debug and log switches from the build flag and the channel. Code reading AppInfo or
 * DebugFlags.debugEnabled sees these values only after initialize has run. setLogEnabled controls
 * DebugFlags.logEnabled separately.
 */
package com.cynotro.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cynotro.common.debug.LogDirectory;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.ChannelUtils;
import com.cynotro.common.util.ViewUtil;

import java.util.Locale;

public class AppConfig {

    public static final String DEVELOP_CHANNEL = "develop";

    public static void initialize(Context context, boolean debug) {
        try {
            String pkgName = context.getPackageName();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 when the PRODUCT_ID key is absent, and an app with no
            // manifest meta-data leaves metaData null, which throws here.
            AppInfo.PRODUCT_ID = String.valueOf(info.metaData.getInt("PRODUCT_ID"));
            AppInfo.channel = ChannelUtils.getChannel(context, DEVELOP_CHANNEL);
            AppInfo.packageName = pkgName;
            AppInfo.isChinese = isChineseRegion(context);

            // Debugging and log output are on for debug builds and for the develop channel
            DebugFlags.debugEnabled = debug || DEVELOP_CHANNEL.equals(AppInfo.channel);
            LogDirectory.ENABLED = debug || DEVELOP_CHANNEL.equals(AppInfo.channel);

            Logger.logDebug("ChannelName=" + AppInfo.channel);
            Logger.logDebug("pkgName= " + pkgName);
            Logger.logDebug("DEBUG_ENABLE=" + DebugFlags.debugEnabled);
            Logger.logDebug("PRINT_LOG=" + LogDirectory.ENABLED);
            Logger.logDebug("sIsChinese=" + AppInfo.isChinese);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public static void setLogEnabled(boolean logEnabled) {
        DebugFlags.logEnabled = logEnabled;
    }

    private static boolean isChineseRegion(Context context) {
        String region = ViewUtil.getCountry(context);
        Logger.logDebug("region=" + region);
       // Locale.SIMPLIFIED_CHINESE has country CN, so only a CN region counts as Chinese.
       return region.equals(Locale.SIMPLIFIED_CHINESE.getCountry());
    }
}
