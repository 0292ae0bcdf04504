/*
 * Display callbacks for the profile page: loading and empty states, visibility of three tabs, the
 * user's details and a list of RokkInfo items with a refresh flag.
 */
package com.cynotro.rokk.profilepage.view;

import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.UserInfo;

import java.util.List;

public interface ProfilePageView {

    void showLoading();

    void hideLoading();

    void showEmpty();

    void setTabVisibility(boolean visibleTab1, boolean visibleTab2, boolean visibleTab3);

    void showUserInfo(UserInfo userInfo);

    void showRokkList(List<RokkInfo> list, boolean isRefresh);

}
