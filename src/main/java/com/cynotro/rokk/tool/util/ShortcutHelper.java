/*
 * Manages the launcher shortcut and the icon badge. createShortcut installs a shortcut to
 * LoadingActivity. A boolean in the "shortcut_control" preferences makes it replace an existing
 * shortcut once and leave it alone on later calls. updateBadge sets or clears the badge count
 * through ShortcutBadger.
 */
package com.cynotro.rokk.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.ShortcutUtil;
import com.cynotro.rokk.LoadingActivity;
import com.cynotro.rokk.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ShortcutHelper {
    public static void createShortcut(Context context) {
        String name = context.getString(R.string.app_name);
        String channel = context.getPackageName();
        String componentName = LoadingActivity.class.getName();
        SharedPreferences sp = context.getSharedPreferences("shortcut_control", Context.MODE_PRIVATE);
        // The flag defaults to true, so on the first call, or after the preferences are cleared,
        // an existing shortcut is removed and installed again.
        boolean reinstall = sp.getBoolean("reinstall_v3070", true);
        if (ShortcutUtil.isShortcutInstalled(context)) {
            if (!reinstall) {
                return;
            }
            ShortcutUtil.uninstallShortcut(context, name, channel, componentName);
            ShortcutUtil.installShortcut(context, name, R.mipmap.ic_logo, channel, componentName);
        } else {
            ShortcutUtil.installShortcut(context, name, R.mipmap.ic_logo, channel, componentName);
        }

        // Both install paths reach this write, so later calls return early once a shortcut is
        // present. apply() saves asynchronously.
        sp.edit().putBoolean("reinstall_v3070", false).apply();
    }

    public static void updateBadge(Context context, int count) {
        try {
            // A count of zero or below clears the badge rather than showing zero.
            if (count > 0) {
                ShortcutBadger.applyCount(context, count);
            } else {
                ShortcutBadger.removeCount(context);
            }
        } catch (Exception e) {
            // Errors from ShortcutBadger are logged and swallowed, so a launcher without badge
            // support does not crash the caller.
            Logger.logException(e);
        }
    }
}
