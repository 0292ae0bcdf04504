/*
 * Asks the launcher to add or remove a home-screen shortcut that starts the given Activity, using
 * the legacy INSTALL_SHORTCUT and UNINSTALL_SHORTCUT broadcasts. A boolean in the
 * "InstallShortcut" preferences makes install run once. It is set after the install broadcast and
 * cleared after the uninstall one, whatever the launcher did with either broadcast.
 */
package com.cynotro.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ShortcutUtil {

	private static final String PREFS_NAME = "InstallShortcut";
	private static final String KEY_INSTALLED = "install";

	public static void installShortcut(Context context, String name, int iconResourceId, String packageName, String className) {

		// Any earlier recorded install skips this one, even for a different name or target class.
		if (isShortcutInstalled(context)) {
			return;
		}

		// The icon resource is resolved in the calling context's package.
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, iconResourceId);
		Intent shortcutIntent = new Intent(); //创建快捷方式的Intent
		shortcutIntent.setAction(Intent.ACTION_MAIN); //设置开启Action
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClassName(packageName, className);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// 添加快捷方式的广播Intent
		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		// Asks the launcher not to add a second copy when one already exists.
		addShortcutIntent.putExtra("duplicate", false);  //不允许重复创建
		// The broadcast returns without any confirmation, so the flag below is set either way.
		context.sendBroadcast(addShortcutIntent);  //发送广播

		//设置KEY值为true
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_INSTALLED, true);
		editor.apply();
	}

	/**
	 * Builds the same launch intent as installShortcut, so the broadcast describes the shortcut to
	 * remove.
	 */
	public static void uninstallShortcut(Context context, String shortcutName, String packageName, String className) {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClassName(packageName, className);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent i = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		i.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

		context.sendBroadcast(i);

		//设置KEY值为false
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_INSTALLED, false);
		editor.apply();
	}

	public static boolean isShortcutInstalled(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		 // False when no install has been recorded.
		 return sharedPreferences.getBoolean(KEY_INSTALLED, false);
	}
}
