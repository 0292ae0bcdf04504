/*
 * Thin wrapper over one ProfileModel for avatar upload and profile edits. updateProfile goes
 * through the static ProfileModel method rather than the held instance, and release clears that
 * instance's listener.
 */
package com.cynotro.rokk.profilepage.presenter;

import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.profilepage.data.ProfileModel;

public class ProfileViewModel {

    private ProfileModel model;

    public ProfileViewModel() {
        this.model = new ProfileModel();
    }

    public void release() {
        model.clearListener();
    }

    public interface ActionCallback {
        void onSuccess();

        void onFailure();
    }

    public interface AvatarCallback {
        void onAvatarChanged(String avatarUrl);
    }

    public void downloadHeadImage(String headImagePath, AvatarCallback avatarCallback) {
        model.downloadHeadImage(headImagePath, avatarCallback);
    }

    public void updateProfile(UserInfo userInfo, ActionCallback callback) {
        ProfileModel.updateProfile(userInfo, callback);
    }
}
