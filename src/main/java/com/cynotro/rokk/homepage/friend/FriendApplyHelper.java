/*
 * Sends friend requests to the server. addFriend calls sendFriendRequest with a fixed listener: it
 * toasts a confirmation on success, does nothing on a business error and logs the HTTP error code.
 * sendFriendRequest builds the request from the target user ID and source type and runs it with
 * whatever listener the caller passes.
 */
package com.cynotro.rokk.homepage.friend;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;

public class FriendApplyHelper {

    public static void addFriend(String userID, int sourceType) {
        sendFriendRequest(userID, sourceType, new ResponseListener<HttpApplyFriend.ResultData>() {
            @Override
            public void onSuccess(HttpApplyFriend.ResultData data) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.friend_history_add_friend_tips));
            }

            @Override
            public void onBizError(int bizError, String hint) {
            }

            @Override
            public void onHttpError(int httpError, String hint) {
                // Only the numeric code is logged; the hint text is discarded.
                Logger.logDebug(String.valueOf(httpError));
            }
        });
    }

    public static void sendFriendRequest(String userID, int sourceType, ResponseListener<HttpApplyFriend.ResultData> listener) {
        HttpApplyFriend.ApplyFriendRequest request = new HttpApplyFriend.ApplyFriendRequest();
        request.targetUserID = userID;
        request.sourceType = sourceType;

        new HttpApplyFriend().execute(request, listener);
    }

}
