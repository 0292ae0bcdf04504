/*
 * Caches lists of UserInfo as JSON, one list per list type and account, under keys such as
 * "UserList_2_42" for type 2 and user id 42, in a file named after the class. getUserList never
 * returns null: a null parse result or any exception yields an empty list, and the exception is
 * logged.
 */
package com.cynotro.rokk.tool.cache.preference;

import com.google.gson.reflect.TypeToken;
import com.cynotro.common.datacenter.preferences.SharedPrefs;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.UserInfo;

import java.util.ArrayList;

public class UserListPreference extends SharedPrefs {

    private static final String TAG = UserListPreference.class.getSimpleName();

    public static ArrayList<UserInfo> getUserList(int type) {
        ArrayList<UserInfo> arrayList;

        String userId = UserAccountManager.getInstance().getUserId();
        String sKey = "UserList_" + String.valueOf(type) + "_" + userId;
        String data = getString(AppContextHolder.getContext(), TAG, sKey);
        Logger.logDebug("json=" + data);

        try {
            arrayList = JsonUtil.fromJson(data, new TypeToken<ArrayList<UserInfo>>() {}.getType());
            // Replacing a null result lets callers iterate without their own null check.
            if (arrayList == null) {
                arrayList = new ArrayList<UserInfo>();
            }
        } catch (Exception e) {
            Logger.logException(e);
            arrayList = new ArrayList<UserInfo>();
        }
        return arrayList;
    }

    public static void saveUserList(int type, ArrayList<UserInfo> array) {
        String userId = UserAccountManager.getInstance().getUserId();
        String sKey = "UserList_" + String.valueOf(type)  + "_" + userId;
        // Overwrites the whole list for that type and user; the key must be built exactly as in
        // getUserList.
        putString(AppContextHolder.getContext(), TAG, sKey, JsonUtil.toJson(array));
    }
}
