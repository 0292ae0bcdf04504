package com.cynotro.rokk.homepage;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.tool.cache.preference.UserListPreference;

import java.util.ArrayList;

/**
 * Discovery cards not yet swiped, one list per gender filter (0 all, 1 male, 2 female), kept in
 * memory and in UserListPreference for the logged-in user, so the discovery tab shows them first
 * on its next start.
 */
public class HomepageUserCache {

    private static HomepageUserCache instance;

    private final SparseArray<ArrayList<UserInfo>> users = new SparseArray<>();
    private String cachedUserId;

    public static synchronized HomepageUserCache getInstance() {
        if (instance == null) {
            instance = new HomepageUserCache();
        }
        return instance;
    }

    /**
     * A copy of the cached users of this filter; never null.
     */
    public synchronized ArrayList<UserInfo> getUsers(int gender) {
        return new ArrayList<>(load(gender));
    }

    /**
     * Appends the users not cached yet under this filter.
     */
    public synchronized void addUsers(int gender, ArrayList<UserInfo> newUsers) {
        ArrayList<UserInfo> list = load(gender);
        for (UserInfo user : newUsers) {
            if (user != null && indexOf(list, user.userID) < 0) {
                list.add(user);
            }
        }
        UserListPreference.saveUserList(gender, list);
    }

    /**
     * Drops the user (same userID) from every filter's list.
     */
    public synchronized void removeUser(UserInfo user) {
        if (user == null) {
            return;
        }
        for (int gender = 0; gender <= 2; gender++) {
            ArrayList<UserInfo> list = load(gender);
            int index = indexOf(list, user.userID);
            if (index >= 0) {
                list.remove(index);
                UserListPreference.saveUserList(gender, list);
            }
        }
    }

    private ArrayList<UserInfo> load(int gender) {
        // Another account's cards are never shown.
        String userId = UserAccountManager.getInstance().getUserId();
        if (!TextUtils.equals(userId, cachedUserId)) {
            users.clear();
            cachedUserId = userId;
        }
        ArrayList<UserInfo> list = users.get(gender);
        if (list == null) {
            list = UserListPreference.getUserList(gender);
            users.put(gender, list);
        }
        return list;
    }

    private static int indexOf(ArrayList<UserInfo> list, String userID) {
        for (int i = 0; i < list.size(); i++) {
            UserInfo user = list.get(i);
            if (user != null && TextUtils.equals(user.userID, userID)) {
                return i;
            }
        }
        return -1;
    }
}
