/*
 * Holds face-time prompt flags and a saved volume in the "FaceTimePreference" file. The close-push
 * flag is global. The gender-filter flag is keyed by the current user id, so each account tracks
 * it separately. Both save methods only write true.
 */
package com.cynotro.rokk.tool.cache.preference;

import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.account.UserAccountManager;

public class FaceTimePreference extends SharedPrefs {

    private static final String PREF_NAME = "FaceTimePreference";

    public static boolean getShowClosePush() {
        return getBoolean(AppContextHolder.getContext(), PREF_NAME, "show_close_push", false);
    }

    public static void saveShowClosePush() {
        putBoolean(AppContextHolder.getContext(), PREF_NAME, "show_close_push", true);
    }

    public static boolean getShowGenderFilter() {
        String userId = UserAccountManager.getInstance().getUserId();
        return getBoolean(AppContextHolder.getContext(), PREF_NAME, "show_gender_filter_" + userId, false);
    }

    public static void saveShowGenderFilter() {
        String userId = UserAccountManager.getInstance().getUserId();
        putBoolean(AppContextHolder.getContext(), PREF_NAME, "show_gender_filter_" + userId, true);
    }

    public static void saveSystemVolume(int volume) {
        putInt(AppContextHolder.getContext(), PREF_NAME, "system_volume", volume);
    }

    public static int getSystemVolume() {
        // -1 is the default for an absent key, so it marks that no volume has been saved yet.
        return getInt(AppContextHolder.getContext(), PREF_NAME, "system_volume", -1);
    }
}
