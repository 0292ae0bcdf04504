/*
 * Keeps one draft string per user id under "draft_" plus the id, in a file named after the class.
 * Saving overwrites the previous draft for that id, and removeDraft deletes the key entirely.
 */
package com.cynotro.rokk.tool.cache.preference;

import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.tool.AppContextHolder;

public class DraftPreference extends SharedPrefs {

    private static final String TAG = DraftPreference.class.getSimpleName();

    private static final String DRAFT_PREFIX = "draft_";

    public static String getDraft(String userId) {
        return getString(AppContextHolder.getContext(), TAG, DRAFT_PREFIX + userId);
    }

    public static void saveDraft(String userId, String json) {
        putString(AppContextHolder.getContext(), TAG, DRAFT_PREFIX + userId, json);
    }

    public static void removeDraft(String userId) {
        remove(AppContextHolder.getContext(), TAG, DRAFT_PREFIX + userId);
    }
}
