/*
 * Stores app-wide settings in a preferences file named after this class: strings keyed by
 * ConfigKey names, a country code, several on/off flags and two gender filters. Each accessor gets
 * the application context from AppContextHolder and delegates to a SharedPrefs helper with a fixed
 * key. The gender filters are per account because their keys append the current user id from
 * UserAccountManager. A filter read before any save gives 0. The upload and user-term flags can
 * only be set to true from this class.
 */
package com.cynotro.rokk.tool.cache.preference;

import android.content.Context;

import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.account.UserAccountManager;

/**
 * 记录APP的一些配置信息，如：筛选用户、背景音乐等
 */

public class ConfigPreference extends SharedPrefs {

    /**
     * The simple class name is the preferences file name for every accessor below, so renaming the
     * class moves all stored values to a new file.
     */
    private static final String TAG = ConfigPreference.class.getSimpleName();

    /**
     * Each constant's name() is the stored key, so renaming a constant leaves its previously
     * stored value unreachable.
     */
    public enum ConfigKey {
        ACCESS_KEY,
        SECRECT_KEY,
        REGION,
    };

    public static void setConfigValue(ConfigKey key, String value) {
        putString(AppContextHolder.getContext(), TAG, key.name(), value);
    }

    /**
     * Uses the overload without a default, so the value returned for a missing key is decided by
     * the SharedPrefs helper.
     */
    public static String getConfigValue(ConfigKey key) {
        return getString(AppContextHolder.getContext(), TAG, key.name());
    }

    public static void setCountryCode(String value) {
        putString(AppContextHolder.getContext(), TAG, "country_code", value);
    }

    public static String getCountryCode() {
        return getString(AppContextHolder.getContext(), TAG, "country_code", "");
    }

    public static void setMusicState(boolean open) {
        putBoolean(AppContextHolder.getContext(), TAG, "music_state", open);
    }

    public static boolean getMusicState() {
        return getBoolean(AppContextHolder.getContext(), TAG, "music_state", false);
    }

    public static void setDeletePhoto(boolean delete) {
        putBoolean(AppContextHolder.getContext(), TAG, "delete_photo", delete);
    }

    public static boolean getDeletePhoto() {
        // Photo and video deletion default to true when never set, while the music state defaults
        // to false.
        return getBoolean(AppContextHolder.getContext(), TAG, "delete_photo", true);
    }

    public static void setDeleteVideo(boolean delete) {
        putBoolean(AppContextHolder.getContext(), TAG, "delete_video", delete);
    }

    public static boolean getDeleteVideo() {
        return getBoolean(AppContextHolder.getContext(), TAG, "delete_video", true);
    }

    public static void setTestHost(boolean test) {
        putBoolean(AppContextHolder.getContext(), TAG, "test_host", test);
    }

    public static boolean getTestHost() {
        // Defaults to true when the flag has never been saved.
        return getBoolean(AppContextHolder.getContext(), TAG, "test_host", true);
    }

    /**
     * Only ever writes true, and nothing in this class resets the flag; acceptUserTerm behaves the
     * same way.
     */
    public static void setConUpload() {
        putBoolean(AppContextHolder.getContext(), TAG, "con_upload", true);
    }

    public static boolean getConUpload() {
        return getBoolean(AppContextHolder.getContext(), TAG, "con_upload", false);
    }

    public static void acceptUserTerm() {
        putBoolean(AppContextHolder.getContext(), TAG, "user_term", true);
    }

    public static boolean getUserTerm() {
        return getBoolean(AppContextHolder.getContext(), TAG, "user_term", false);
    }

    public static void saveGenderFilter(int gender) {
        Context context = AppContextHolder.getContext();
        // The key is per user; for example, user id "42" gives "gender_filter_42". Save and get
        // must build the key identically or they miss each other's value.
        final String GENDER_FILTER_KEY = "gender_filter_" + UserAccountManager.getInstance().getUserId();
        putInt(context, TAG, GENDER_FILTER_KEY, gender);
    }

    public static int getGenderFilter() {
        Context context = AppContextHolder.getContext();
        final String GENDER_FILTER_KEY = "gender_filter_" + UserAccountManager.getInstance().getUserId();
        return getInt(context, TAG, GENDER_FILTER_KEY, 0);
    }

    // Filter for discovery
    public static void saveGenderDiscoveryFilter(int gender) {
        Context context = AppContextHolder.getContext();
        // Uses a different prefix from saveGenderFilter, so the discovery filter and the other
        // gender filter are stored independently for the same user.
        final String GENDER_FILTER_KEY = "gender_discovery_filter_" + UserAccountManager.getInstance().getUserId();
        putInt(context, TAG, GENDER_FILTER_KEY, gender);
    }

    public static int getGenderDiscoveryFilter() {
        Context context = AppContextHolder.getContext();
        final String GENDER_FILTER_KEY = "gender_discovery_filter_" + UserAccountManager.getInstance().getUserId();
        return getInt(context, TAG, GENDER_FILTER_KEY, 0);
    }
}
