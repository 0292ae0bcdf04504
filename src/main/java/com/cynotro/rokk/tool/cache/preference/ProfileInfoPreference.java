/*
 * Records per-user profile milestones in the "ProfileInfo" file: whether the profile is complete,
 * and whether the homepage, setting and profile check-ins happened. Each key is a fixed prefix
 * plus the caller-supplied user id, for example "hasCompleteProfile_42". Every getter defaults to
 * false, so a user with nothing stored reads as not done. Callers pass both the Context and the
 * user id rather than relying on UserAccountManager.
 */
package com.cynotro.rokk.tool.cache.preference;

import android.content.Context;

import com.cynotro.common.datacenter.preferences.SharedPrefs;

public class ProfileInfoPreference extends SharedPrefs{

    private final static String PREF_NAME = "ProfileInfo";

    /**
     * Setters accept false as well, so a milestone can be cleared again.
     */
    public static void setHasCompleteProfile(Context context, String userId, boolean complete) {
        String key = "hasCompleteProfile_" + userId;
        putBoolean(context, PREF_NAME, key, complete);
    }

    public static boolean getHasCompleteProfile(Context context, String userId) {
        String key = "hasCompleteProfile_" + userId;
        return getBoolean(context, PREF_NAME, key, false);
    }

    public static void setHasCheckInHomepage(Context context, String userId, boolean has) {
        String key = "hasCheckInHomepage_" + userId;
        putBoolean(context, PREF_NAME, key, has);
    }

    public static boolean getHasCheckInHomepage(Context context, String userId) {
        String key = "hasCheckInHomepage_" + userId;
        return getBoolean(context, PREF_NAME, key, false);
    }

    public static void setHasCheckInSetting(Context context, String userId, boolean has) {
        String key = "hasCheckInSetting_" + userId;
        putBoolean(context, PREF_NAME, key, has);
    }

    public static boolean getHasCheckInSetting(Context context, String userId) {
        String key = "hasCheckInSetting_" + userId;
        return getBoolean(context, PREF_NAME, key, false);
    }

    public static void setHasCheckInProfile(Context context, String userId, boolean has) {
        String key = "hasCheckInProfile_" + userId;
        putBoolean(context, PREF_NAME, key, has);
    }

    public static boolean getHasCheckInProfile(Context context, String userId) {
        String key = "hasCheckInProfile_" + userId;
        return getBoolean(context, PREF_NAME, key, false);
    }
}
