/*
 * Reads the CHANNEL meta-data entry from this app's manifest and falls back to the caller's
 * default when the entry is absent, empty or unreadable.
 */
package com.cynotro.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynotro.common.debug.Logger;

/**
 * Distribution channel, from the manifest meta-data "CHANNEL".
 */
public class ChannelUtils {

    public static final String META_CHANNEL = "CHANNEL";

    public static String getChannel(Context context, String defaultChannel) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(META_CHANNEL);
                // Meta-data comes back as an Object, so a numeric manifest value such as 100
                // arrives as an Integer and is returned as "100".
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return defaultChannel;
    }
}
