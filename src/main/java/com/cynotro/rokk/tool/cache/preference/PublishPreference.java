/*
 * Caches a map of PublishInfo entries per account as a single JSON string under
 * "rokk_publish_cache_" plus the current user id, in the "PublishPreference" file. Saving
 * serializes the whole map and replaces the previous string, so callers read, change and write
 * back the full map.
 */
package com.cynotro.rokk.tool.cache.preference;

import com.google.gson.reflect.TypeToken;
import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.homepage.record.PublishInfo;

import java.util.HashMap;
import java.util.Map;

public class PublishPreference extends SharedPrefs {

    private static final String PREF_NAME = "PublishPreference";

    public static HashMap<String, PublishInfo> getPublishCache() {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        String cacheJson = getString(AppContextHolder.getContext(), PREF_NAME, "rokk_publish_cache_" + accountManager.getUserId());
        try {
            // A parse failure returns a fresh empty map instead of propagating the exception.
            HashMap<String, PublishInfo> infoMap = JsonUtil.fromJson(cacheJson, new TypeToken<Map<String, PublishInfo>>() {}.getType());
            return infoMap;
        } catch (Exception e) {
            return new HashMap<String, PublishInfo>();
        }
    }

    public static void savePublishCache(HashMap<String, PublishInfo> infoMap) {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        String cacheJson = JsonUtil.toJson(infoMap);
        putString(AppContextHolder.getContext(), PREF_NAME,"rokk_publish_cache_" + accountManager.getUserId(), cacheJson);
    }

}
