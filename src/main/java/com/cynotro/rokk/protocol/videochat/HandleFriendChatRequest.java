/*
 * Builds the signed /chat/handleFriendChatRequest URL from a target user id and an isAccept
 * integer. The response body is never read: parseData returns a new empty BaseType for any JSON.
 */
package com.cynotro.rokk.protocol.videochat;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleFriendChatRequest extends BaseProtocol<HandleFriendChatRequest.HandleFriendChatParams, BaseType> {
    public static class HandleFriendChatParams extends RequestParams {
        public String targetUserId;

        /**
         * This is an int field, so if it is left unset the request sends isAccept=0.
         */
        public int isAccept;
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(HandleFriendChatParams request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String targetUserId = "&targetUserID=" + request.targetUserId;
        // Joined after targetUserID, so the order of the pairs in the URL is fixed before signing.
        String isAccept = "&isAccept=" + request.isAccept;

        String url = baseUrl + "/chat/handleFriendChatRequest?" + commonParams + targetUserId + isAccept;

        // Signing must come last, and the URL passed here already holds every parameter.
        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }
}
