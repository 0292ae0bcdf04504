/*
 * Keeps login state in the "UserState" file: a logged-in flag, a user-info string, a session id
 * and token, a salt and an invite code. All accessors except the invite-code pair take the
 * caller's Context, while that pair uses the application context from AppContextHolder. Keys are
 * not per user, so each save replaces the previous value. String getters return "" when nothing is
 * stored, and isLogined returns false.
 */
package com.cynotro.rokk.tool.cache.preference;

import android.content.Context;

import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.tool.AppContextHolder;

public class UserStatePreference extends SharedPrefs {

    private static final String PREF_NAME = "UserState";

    public static void setLogined(Context context, boolean logined) {
        putBoolean(context, PREF_NAME, "logined", logined);
    }

    public static boolean isLogined(Context context) {
        // Only the stored flag is read here; it is not derived from the session values.
        return getBoolean(context, PREF_NAME, "logined", false);
    }

    public static void saveUserInfoStr(Context context, String userInfoStr) {
        putString(context, PREF_NAME, "userInfoStr", userInfoStr);
    }

    public static String getUserInfoStr(Context context) {
        return getString(context, PREF_NAME, "userInfoStr", "");
    }

    public static void saveSessionId(Context context, String sessionId) {
        putString(context, PREF_NAME, "sessionID", sessionId);
    }

    public static String getSessionId(Context context) {
        return getString(context, PREF_NAME, "sessionID", "");
    }

    public static void saveSessionToken(Context context, String sessionToken) {
        putString(context, PREF_NAME, "sessionToken", sessionToken);
    }

    public static String getSessionToken(Context context) {
        return getString(context, PREF_NAME, "sessionToken", "");
    }

    public static void saveSalt(Context context, String salt) {
        putString(context, PREF_NAME, "salt", salt);
    }

    public static String getSalt(Context context) {
        return getString(context, PREF_NAME, "salt", "");
    }


    public static String getInviteCode() {
        return getString(AppContextHolder.getContext(), PREF_NAME, "invite_code", "");
    }

    public static void setInviteCode(String inviteCode) {
        putString(AppContextHolder.getContext(), PREF_NAME, "invite_code", inviteCode);
    }

}
