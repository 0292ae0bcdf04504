/*
 * Wraps the profile page's network calls. Static methods send profile edits and report the result
 * through an ActionCallback. Instance methods load a user's info, upload an avatar, report
 * location and page through a user's list. Loaded data goes to the single ProfileListener set by
 * setListener, and a page cursor is kept between list calls, so one instance should serve one
 * list. clearListener drops the listener so later replies are not delivered.
 */
package com.cynotro.rokk.profilepage.data;

import android.text.TextUtils;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.download.FileUtils;
import com.cynotro.common.util.FileUtil;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.LocInfo;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.profilepage.presenter.ProfileViewModel;
import com.cynotro.rokk.protocol.LocationReportProtocol;
import com.cynotro.rokk.protocol.account.HttpGetUserInfo;
import com.cynotro.rokk.protocol.account.HttpModifyAccount;
import com.cynotro.rokk.protocol.rokk.HttpGetRokkList;
import com.cynotro.rokk.tool.FileUploader;

import java.util.List;

public class ProfileModel {

    private static final int INITIAL_PAGE = 0;

    // 最后一次分页数据的score值，下一页数据的起始值。第一页传0
    // 如果是刷新数据，lastSortValue也应该置为0
    private String lastSortValue = "0";

    private ProfileListener listener;

    /**
     * Copies the editable fields into the request. Sex is sent, and sexModified set, only when
     * isSetSex is 0; with any other value request.sex is left unset.
     */
    public static void updateProfile(UserInfo userInfo, ProfileViewModel.ActionCallback callback) {
        HttpModifyAccount.ModifyAccountRequest request = new HttpModifyAccount.ModifyAccountRequest();
        request.nickname = userInfo.nickname;
        request.headUrl = userInfo.headUrl;
        request.signature = userInfo.signature;
        request.birthday = userInfo.birthday;

        HttpModifyAccount protocol = new HttpModifyAccount();
        if (userInfo.isSetSex == 0) {
            request.sex = userInfo.sex;
            protocol.sexModified = true;
        }

        submitProfile(protocol, request, callback);
    }

    /**
     * Shared by updateProfile and updateVideoCard. On a business error, code 1 shows the fixed
     * modify_error text, code 2 shows the server's errorString, and any other code shows nothing.
     * An HTTP error shows modify_fail. Each of the three outcomes calls the callback once when it
     * is non-null.
     */
    private static void submitProfile(HttpModifyAccount protocol, HttpModifyAccount.ModifyAccountRequest request, final ProfileViewModel.ActionCallback callback) {
        protocol.execute(request, new ResponseListener<BaseType>() {
            @Override
            public void onBizError(int errorCode, String errorString) {
                if (errorCode == 1) {
                    ToastUtil.showToast(R.string.modify_error);
                } else if (errorCode == 2) {
                    ToastUtil.showToast(errorString);
                }

                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(BaseType baseType) {

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onHttpError(int errorCode, String errorString) {
                ToastUtil.showToast(R.string.modify_fail);

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public static void updateVideoCard(final String videoCardUrl, ProfileViewModel.ActionCallback callback) {
        HttpModifyAccount.ModifyAccountRequest request = new HttpModifyAccount.ModifyAccountRequest();
        request.videoCardUrl = videoCardUrl;

        // The cached account's videoCardUrl is changed before the request is sent and is not
        // restored on failure, so the local value stays even if the server rejects it.
        UserAccountManager.getInstance().getUserInfo().videoCardUrl = videoCardUrl;

        submitProfile(new HttpModifyAccount(), request, callback);
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Results are only logged: business errors are ignored and no listener is told.
     */
    public void reportLocation(LocInfo locInfo) {
        LocationReportProtocol protocol = new LocationReportProtocol();
        LocationReportProtocol.LocationRequest request = new LocationReportProtocol.LocationRequest();
        request.locInfo = locInfo;

        protocol.execute(request, new ResponseListener<BaseType>() {

            @Override
            public void onSuccess(BaseType baseType) {
                Logger.logDebug("reportLocation onSuccess!");
            }

            @Override
            public void onBizError(int errorCode, String errorString) {
            }

            @Override
            public void onHttpError(int errorCode, String errorString) {
                Logger.logDebug("reportLocation onFailed! errorCode=" + errorCode);
            }
        });
    }

    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    public interface ProfileListener {
        void onRokkListLoaded(List<RokkInfo> rokkList, boolean isRefresh, boolean isEnd, boolean isError);

        void onUserInfoLoaded(UserInfo userInfo);
    }

    public void loadUserInfo(final String targetUID) {
        // A null or empty id gets an immediate onUserInfoLoaded(null), inside this call and
        // without a request.
        if (TextUtils.isEmpty(targetUID)) {
            Logger.logWarning("targetUID=null");
            if (listener != null) {
                listener.onUserInfoLoaded(null);
            }
            return;
        }

        HttpGetUserInfo protocol = new HttpGetUserInfo();

        HttpGetUserInfo.UserInfoRequest request = new HttpGetUserInfo.UserInfoRequest();
        request.targetUID = targetUID;

        protocol.execute(request, new ResponseListener<HttpGetUserInfo.Data>() {

            @Override
            public void onSuccess(HttpGetUserInfo.Data data) {
                // The fetched info replaces the account manager's cached UserInfo only while a
                // listener is attached. ProfilePresenter passes the signed-in user's own id here.
                if (listener != null) {
                    UserInfo userInfo = data.userInfo;
                    UserAccountManager.getInstance().setUserInfo(userInfo);
                    listener.onUserInfoLoaded(userInfo);
                }
            }

            // Errors are swallowed, so the listener gets no callback and the view keeps what it
            // showed.
            @Override
            public void onBizError(int errorCode, String errorString) {

            }

            @Override
            public void onHttpError(int errorCode, String errorString) {

            }
        });
    }

    /**
     * Uploads the image at imagePath through FileUploader and reports the resulting URL, or an
     * empty string on cancel or error.
     */
    public void downloadHeadImage(final String imagePath, final ProfileViewModel.AvatarCallback avatarCallback) {
        FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {

            @Override
            public void onProgress(long count, long current) {

            }

            @Override
            public void onSuccess(FileUploader.UploadResult result) {
                Logger.logDebug("headImageUrl = " + result.url);

                // Copies the local file to the path FileUtils gives for the new URL, so a copy
                // already sits at that download path.
                String downloadPath = FileUtils.getDownloadPath(result.url);
                FileUtil.copyFile(imagePath, downloadPath, Boolean.valueOf(false));
                if (avatarCallback != null) {
                    avatarCallback.onAvatarChanged(result.url);
                }
            }

            @Override
            public void onCancel() {
                if (avatarCallback != null) {
                    avatarCallback.onAvatarChanged("");
                }
            }

            @Override
            public void onError(String errorString) {
                if (avatarCallback != null) {
                    avatarCallback.onAvatarChanged("");
                }
            }
        };

        FileUploader.getInstance().uploadFile(0, imagePath, callback);
    }

    public void loadRokkList(final boolean isRefresh, String userId) {
        loadRokkListFrom(isRefresh, userId, 0);
    }

    /**
     * The listType argument is sent as rokkType, while the request's own listType is fixed at 0;
     * each page asks for 12 items with order 1. Example: a refresh sends baseSortValue "0", and a
     * reply with sortValue "1520" makes the next non-refresh call send "1520".
     */
    public void loadRokkListFrom(final boolean isRefresh, String userId, int listType) {
        Logger.logDebug("userID=" + userId);

        HttpGetRokkList protocol = new HttpGetRokkList();

        HttpGetRokkList.GetRokkListParam request = new HttpGetRokkList.GetRokkListParam();
        request.targetUserId = userId;
        request.listType = 0;
        request.rokkType = listType;
        request.order = 1;
        request.requestCnt = 12;

        // Resetting the cursor before it is copied into the request makes a refresh start again
        // from the first page.
        if (isRefresh) {
            lastSortValue = "0";
        }

        request.baseSortValue = lastSortValue;

        protocol.execute(request, new ResponseListener<HttpGetRokkList.ResultData>() {

            @Override
            public void onSuccess(HttpGetRokkList.ResultData data) {
                lastSortValue = data.sortValue;
                boolean isEnd = data.isEnd == 1;
                if (listener != null) {
                    listener.onRokkListLoaded(data.rokkInfoList, isRefresh, isEnd, false);
                }
            }

            @Override
            public void onBizError(int errorCode, String errorString) {
                // Failures leave lastSortValue untouched, so the next non-refresh call asks for
                // the same page again; the listener gets a null list with isError true.
                if (listener != null) {
                    listener.onRokkListLoaded(null, isRefresh, false, true);
                }
            }

            @Override
            public void onHttpError(int errorCode, String errorString) {
                if (listener != null) {
                    listener.onRokkListLoaded(null, isRefresh, false, true);
                }
            }
        });
    }

    /**
     * Same as loadRokkListFrom with rokkType 999, whereas loadRokkList uses 0.
     */
    public void loadRokkListAll(boolean isRefresh, String userId) {
        loadRokkListFrom(isRefresh, userId, 999);
    }
}
