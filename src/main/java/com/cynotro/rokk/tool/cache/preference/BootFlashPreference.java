/*
 * Persists a boot-flash record (image path plus start and end times) and the last app version
 * code, both in one preferences file named "BootFlashInfo". getBootFlashInfo and saveBootFlashInfo
 * work directly on Context.getSharedPreferences. The version helpers go through the SharedPrefs
 * base helpers on the same file name. Passing null to saveBootFlashInfo clears the record, so the
 * next read returns null.
 */
package com.cynotro.rokk.tool.cache.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.AppInfo;
import com.cynotro.rokk.datatype.BootFlashInfo;

public class BootFlashPreference extends SharedPrefs {

    private static final String PREF_NAME = "BootFlashInfo";
    private static final String KEY_IMAGE_PATH = "imagePath";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_FIRST_LOAD = "firstLoad";

    /**
     * Returns 0 until saveLastVersion has run, so on a first launch UpdateChecker sees a version
     * below its threshold.
     */
    public static int getLastVersion() {
        return getInt(AppContextHolder.getContext(), "BootFlashInfo", "last_version", 0);
    }

    public static BootFlashInfo getBootFlashInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, 0);
        String imagePath = preferences.getString(KEY_IMAGE_PATH, null);
        // A missing or empty image path counts as no record, and the stored times are then
        // ignored. When the path is present, an absent start or end time reads as 0.
        if (!TextUtils.isEmpty(imagePath)) {
            BootFlashInfo bootFlashInfo = new BootFlashInfo();
            bootFlashInfo.imageUrl = imagePath;
            bootFlashInfo.startTime = preferences.getLong(KEY_START_TIME, 0);
            bootFlashInfo.endTime = preferences.getLong(KEY_END_TIME, 0);
            return bootFlashInfo;
        } else {
            return null;
        }
    }

    public static void saveBootFlashInfo(Context context, BootFlashInfo bootFlashInfo) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // A null record removes all three keys rather than writing empty values, so
        // getBootFlashInfo returns null afterwards.
        if (bootFlashInfo != null) {
            editor.putString(KEY_IMAGE_PATH, bootFlashInfo.imageUrl);
            editor.putLong(KEY_START_TIME, bootFlashInfo.startTime);
            editor.putLong(KEY_END_TIME, bootFlashInfo.endTime);
        } else {
            editor.remove(KEY_IMAGE_PATH);
            editor.remove(KEY_START_TIME);
            editor.remove(KEY_END_TIME);
        }
        // apply writes the batched edits to disk asynchronously, but reads through the same
        // SharedPreferences see them at once.
        editor.apply();
    }

    public static void saveLastVersion() {
        Context context = AppContextHolder.getContext();
        // The running app's version code, read through AppInfo, is what the next launch compares
        // against.
        int versionCode = AppInfo.getVersionCode(context);
        putInt(context, "BootFlashInfo", "last_version", versionCode);
    }
}
