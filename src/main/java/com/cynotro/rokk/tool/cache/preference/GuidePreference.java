/*
 * Remembers which one-time guides and tips have already been shown, as boolean flags in the
 * "GuidePreference" file, and also stores a "pushcar_id" string. Every flag getter defaults to
 * false and every flag setter writes true, so through this class a flag once set stays set. Some
 * keys are global, and others append the current user id from UserAccountManager, which makes them
 * per account.
 */
package com.cynotro.rokk.tool.cache.preference;

import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.account.UserAccountManager;

public class GuidePreference extends SharedPrefs {

    private static final String PREF_NAME = "GuidePreference";

    public static boolean getHasNotifyDownloadWifiOnly() {
        return getBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_download_wifi_only", false);
    }

    public static void setHasNotifyDownloadWifiOnly() {
        putBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_download_wifi_only", true);
    }

    /**
     * With personal true the key is "hasShowLoadingGuide_" plus the user id, for example
     * "hasShowLoadingGuide_42". With false it is the shared key, so the two modes track
     * independent flags.
     */
    public static boolean getHasShowLoadingGuide(boolean personal) {
        return getBoolean(AppContextHolder.getContext(),
                PREF_NAME,
                personal ?
                        "hasShowLoadingGuide_" + UserAccountManager.getInstance().getUserId()
                        : "hasShowLoadingGuide",
                false);
    }

    /**
     * Must be called with the same personal value as the matching getter, or the flag is written
     * under the other key.
     */
    public static void setHasShowLoadingGuide(boolean personal) {
        putBoolean(AppContextHolder.getContext(),
                PREF_NAME,
                personal ?
                        "hasShowLoadingGuide_" + UserAccountManager.getInstance().getUserId()
                        : "hasShowLoadingGuide",
                true);
    }

    public static boolean getHasNotifyBackgroundMusic() {
        return getBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_background_music", false);
    }

    public static void setHasNotifyBackgroundMusic() {
        putBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_background_music", true);
    }

    public static boolean getHasNotifyRecordTips402() {
        return getBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_record_tips_402", false);
    }

    public static void setHasNotifyRecordTips402() {
        putBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_record_tips_402", true);
    }

    public static boolean getHasNotifyChatNext402() {
        return getBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_chat_next_402", false);
    }

    public static void setHasNotifyChatNext402() {
        putBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_chat_next_402", true);
    }

    public static boolean getHasNotifyDiscoveryTip() {
        // The user id is read at call time, so the flag belongs to whichever account is active
        // when get or set runs.
        String userId = UserAccountManager.getInstance().getUserId();
        return getBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_discovery_tip_" + userId, false);
    }

    public static void setHasNotifyDiscoveryTip() {
        String userId = UserAccountManager.getInstance().getUserId();
        putBoolean(AppContextHolder.getContext(), PREF_NAME, "has_notify_discovery_tip_" + userId, true);
    }

    public static String getPushcarId() {
        // Returns the string "0", not an empty string, when no id has been stored.
        return getString(AppContextHolder.getContext(), PREF_NAME, "pushcar_id", "0");
    }

    public static void setPushcarId(String pushcardId) {
        putString(AppContextHolder.getContext(), PREF_NAME, "pushcar_id", pushcardId);
    }
}
