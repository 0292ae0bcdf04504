/*
 * Drives the profile page: it keeps the shown UserInfo, asks ProfileModel for the user's info and
 * paged list, and pushes results to ProfilePageView through the model's listener. The constructor
 * picks the user. initModel then wires the model and a CallbackManager2 refresh hook, and also
 * account listeners when the page shows the signed-in user. The loading and hasMore flags allow
 * only one list request in flight and stop further paging once a reply reports the end; login and
 * logout reset both flags. onDestroy must be called to detach every registration.
 */
package com.cynotro.rokk.profilepage.presenter;

import android.location.Address;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.LocationHelper;
import com.cynotro.common.util.AddressResolver;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.LocInfo;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.datatype.event.FriendActionEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.profilepage.data.ProfileModel;
import com.cynotro.rokk.profilepage.view.ProfilePageView;
import com.cynotro.rokk.protocol.friend.HttpDelFriend;
import com.cynotro.rokk.protocol.user.HttpGetInviteCode;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.PermissionHelper;
import com.cynotro.rokk.tool.cache.preference.UserStatePreference;
import com.cynotro.rokk.tool.listener.CallbackManager2;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ProfilePresenter {

    private ProfileModel dataModel;

    private UserInfo userInfo;
    private ProfilePageView view;

    /**
     * Set after the first report, so later address updates redraw the view without reporting
     * again.
     */
    private boolean locationReported = false;
    /**
     * Holds the isEnd flag of the last list reply; while it is true, non-refresh requests are
     * skipped.
     */
    private boolean hasMore = false;
    /**
     * True while a list request is pending. It is cleared by showRokkList on every reply, success
     * or error, and by login and logout.
     */
    private boolean loading = false;
    private boolean isSelf;

    private AddressResolver.Callback locationListener;
    private CallbackManager2.Callback refreshListener;
    private UserAccountManager.UserRefreshListener userInfoListener;
    private UserAccountManager.AccountStateListener loginStateListener;

    /**
     * For the signed-in user, a null userInfo falls back to the account's cached info, and the
     * invite code is fetched. For another user, a null userInfo leaves the field null, which
     * blocks list requests. view is assigned before initModel because initModel may already show
     * the user.
     */
    public ProfilePresenter(@NonNull ProfilePageView view, boolean isSelf, UserInfo userInfo) {

        this.isSelf = isSelf;

        if (this.isSelf) {
            if (userInfo == null) {
                this.userInfo = UserAccountManager.getInstance().getUserInfo();
            } else {
                this.userInfo = userInfo;
            }
            fetchInviteCode();
        } else {
            if (userInfo != null) {
                this.userInfo = userInfo;
            }

        }

        this.view = view;

        initModel();
    }

    /**
     * hasMore receives the model's isEnd flag. A null or empty list adds no items: on error the
     * loading indicator is hidden, otherwise it is shown, and the last tab argument is true. A
     * non-empty list is shown with that argument false.
     */
    private void showRokkList(List<RokkInfo> rokkInfoList, boolean isRefresh, boolean hasMore, boolean isError) {
        this.loading = false;
        this.hasMore = hasMore;
        if (rokkInfoList == null || rokkInfoList.size() <= 0) {
            if (isError) {
                view.hideLoading();
            } else {
                view.showLoading();
            }
            view.setTabVisibility(loading, this.hasMore, true);
            return;
        }

        view.showRokkList(rokkInfoList, isRefresh);
        view.setTabVisibility(loading, this.hasMore, false);
    }

    /**
     * For the signed-in user, the account's cached info is reread on each call so a switched
     * account is used. Example: after a reply with isEnd true, refresh(false) returns early while
     * refresh(true) goes on; a call made while one is pending is dropped.
     */
    private void requestRokkList(boolean isRefresh, boolean isSelf) {

        if (isSelf) {
            this.userInfo = UserAccountManager.getInstance().getUserInfo();
        }

        if (this.userInfo == null || (this.hasMore && !isRefresh)) {
            Logger.logWarning("mUserInfo=" + this.userInfo);
            return;
        }

        if (this.loading) {
            Logger.logDebug("It's loading already");
            return;
        }

        this.loading = true;

        String userID = this.userInfo.userID;

        this.dataModel.loadRokkListAll(isRefresh, userID);
    }

    /*
     *   是否需要从后台拉取 UserInfo
     *   拉取之后会更新 view
     *
     *   如果不需要，就直接取内存中的 UserInfo，更新 view
     */
    private void fillProfile(boolean shouldFetch) {
        // Fetches with the signed-in user's id, so only reload on the own profile fetches;
        // otherwise the held UserInfo is shown as is.
        if (shouldFetch) {
            String userId = UserAccountManager.getInstance().getUserId();
            dataModel.loadUserInfo(userId);
        } else {
            view.showUserInfo(this.userInfo);
        }
    }

    /**
     * A null result keeps the previous field but is still passed to the view.
     */
    private void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            this.userInfo = userInfo;
        }
        view.showUserInfo(userInfo);
    }

    private void initModel() {
        if (this.userInfo != null) {
            view.showUserInfo(this.userInfo);
        }
        dataModel = new ProfileModel();
        dataModel.setListener(new ProfileModel.ProfileListener() {

            @Override
            public void onRokkListLoaded(List<RokkInfo> rokkInfoList, boolean isRefresh, boolean isEnd, boolean isError) {
                showRokkList(rokkInfoList, isRefresh, isEnd, isError);
            }

            @Override
            public void onUserInfoLoaded(UserInfo userInfo) {
                showUserInfo(userInfo);
            }
        });

        // Any CallbackManager2 notification reloads the list from its first page.
        refreshListener = new CallbackManager2.Callback() {

            @Override
            public void onNotify() {
                requestRokkList(true, isSelf);
            }
        };
        CallbackManager2.getInstance().register(refreshListener);

        if (this.isSelf) {
            registerUserListeners();
        }
    }

    private void registerUserListeners() {
        userInfoListener = new UserAccountManager.UserRefreshListener() {

            @Override
            public void onUserRefreshed() {
                userInfo = UserAccountManager.getInstance().getUserInfo();
                Logger.logDebug("mUserInfo=" + userInfo);

                view.showUserInfo(userInfo);
            }
        };

        loginStateListener = new UserAccountManager.AccountStateListener() {

            @Override
            public void onSessionExpired() {

            }

            @Override
            public void onLogout() {
                hasMore = false;
                loading = false;

                view.showUserInfo(null);
            }

            @Override
            public void onLogin() {
                // Resets the flags before refresh(true) so that request is not dropped as already
                // loading, then fetches the new account's invite code.
                userInfo = UserAccountManager.getInstance().getUserInfo();
                Logger.logDebug("mUserInfo=" + userInfo);

                hasMore = false;
                loading = false;

                view.showUserInfo(userInfo);
                refresh(true);
                fetchInviteCode();

            }

            @Override
            public void onKicked() {

            }
        };

        UserAccountManager.getInstance().addUserRefreshListener(userInfoListener);
        UserAccountManager.getInstance().addStateListener(loginStateListener);
    }

    public void reload() {
        fillProfile(isSelf);
    }

    /**
     * Only ever deletes the friend. On success, friendFlag 3 becomes 2 and 1 becomes 0, other
     * values stay, and a FriendActionEvent of type 1 is posted on the default EventBus. Failures
     * are ignored and the user object is left unchanged.
     */
    public void toggleFriend(final UserInfo user) {
        HttpDelFriend protocol = new HttpDelFriend();
        HttpDelFriend.DelFriendRequest request = new HttpDelFriend.DelFriendRequest();
        request.targetUserID = user.userID;
        protocol.execute(request, new ResponseListener<BaseType>() {

            @Override
            public void onSuccess(BaseType baseType) {

                if (user.friendFlag == 3) {
                    user.friendFlag = 2;
                } else if (user.friendFlag == 1) {
                    user.friendFlag = 0;
                }

                AnalyticsEvents.logFriendDelete("ProfilePage");

                FriendActionEvent event = new FriendActionEvent(user, 1);
                EventBus.getDefault().post(event);

            }

            @Override
            public void onBizError(int errorCode, String errorString) {

            }

            @Override
            public void onHttpError(int errorCode, String errorString) {

            }
        });
    }

    public void refresh(boolean isRefresh) {
        requestRokkList(isRefresh, isSelf);
    }

    public void fetchInviteCode() {
        // 先检查本地，如果本地有，则不需要去请求code
        if (TextUtils.isEmpty(UserAccountManager.getInstance().getInviteCode()) && TextUtils.isEmpty(UserStatePreference.getInviteCode())) {

            HttpGetInviteCode protocol = new HttpGetInviteCode();
            // A non-empty code is stored in both the account manager and the preference, so the
            // next call skips the request.
            protocol.execute(null, new ResponseListener<HttpGetInviteCode.ResultData>() {

                @Override
                public void onSuccess(HttpGetInviteCode.ResultData data) {
                    Logger.logDebug("inviteCode=" + data.inviteCode);
                    if (!TextUtils.isEmpty(data.inviteCode)) {//如果inviteCode不为空
                        UserAccountManager.getInstance().setInviteCode(data.inviteCode);
                        UserStatePreference.setInviteCode(data.inviteCode);
                    }
                }

                @Override
                public void onBizError(int errorCode, String errorString) {

                }

                @Override
                public void onHttpError(int errorCode, String errorString) {

                }
            });
        }
    }

    public void startLocationReport(final UserInfo user) {
        // A non-null locationListener means one was already created, so repeat calls do nothing.
        if (locationListener != null || user == null) {
            return;
        }

        // Created before permission is asked so onAllGranted can register it. Each resolved
        // address rebuilds user.locInfo from LocationHelper and redraws the view.
        locationListener = new AddressResolver.Callback() {
            @Override
            public void onAddressResolved(Address address) {

                Logger.logDebug("start report Location");
                LocationHelper helper = LocationHelper.getInstance();
                LocInfo locInfo = new LocInfo();
                locInfo.country = helper.getCountry();
                locInfo.province = helper.getProvince();
                locInfo.city = helper.getCity();
                locInfo.latitude = helper.getLatitude();
                locInfo.longitude = helper.getLongitude();
                user.locInfo = locInfo;

                view.showUserInfo(user);

                if (!locationReported) {
                    locationReported = true;
                    dataModel.reportLocation(locInfo);
                }
            }
        };

        // If requestLocation returns true, the listener is added at once; otherwise it is added
        // only when onAllGranted runs.
        if (PermissionHelper.requestLocation(BaseActivity.getTopActivity(), new PermissionHelper.DefaultPermissionCallback() {
            @Override
            public void onAllGranted(int requestCode) {
                LocationHelper.getInstance().addListener(locationListener);
            }
        })) {
            LocationHelper.getInstance().addListener(locationListener);
        }
    }

    /**
     * Detaches what initModel and startLocationReport registered, and clears the model listener so
     * late replies do not reach the view.
     */
    public void onDestroy() {
        LocationHelper.getInstance().removeListener(locationListener);

        CallbackManager2.getInstance().unregister(refreshListener);
        refreshListener = null;

        UserAccountManager.getInstance().removeStateListener(loginStateListener);
        loginStateListener = null;
        UserAccountManager.getInstance().removeUserRefreshListener(userInfoListener);
        userInfoListener = null;

        dataModel.clearListener();
    }
}
