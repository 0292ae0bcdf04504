/*
 * Builds and signs the request URL for the /chat/callFriend endpoint from a target user id, and
 * ignores the response body. createRequest appends the shared logged-in parameters and
 * targetUserID to the base URL, passes the result to the signing helper, and wraps it in a packet
 * of type 1.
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

public class CallFriend extends BaseProtocol<CallFriend.CallFriendRequest, BaseType> {

    public static final int ONE = 1;

    public static final int TWO = 2;

    public static final int THREE = 3;

    public static final int FOUR = 4;

    public static final int FIVE = 5;

    public static class CallFriendRequest extends RequestParams {
        /**
         * Concatenated into the URL without change, so a null id is sent as the text "null".
         */
        public String targetUserId;
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {

        // The JSON is not read, and every call yields a fresh empty BaseType.
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(CallFriendRequest request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String targetUserId = "&targetUserID=" + request.targetUserId;

        String url = baseUrl + "/chat/callFriend?" + commonParams + targetUserId;

        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }
}
