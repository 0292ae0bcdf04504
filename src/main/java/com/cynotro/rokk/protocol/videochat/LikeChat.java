/*
 * Sends a like or unlike for a target user to /chat/likeChat and parses the reply with Gson.
 * sendLike converts the boolean into the integer the request carries and runs execute without a
 * listener, so its caller gets no result back. createRequest adds the common logged-in parameters,
 * targetUserID and isLike, then signs the URL.
 */
package com.cynotro.rokk.protocol.videochat;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynotro.common.debug.Logger;

public class LikeChat  extends BaseProtocol<LikeChat.LikeChatRequest, BaseType> {

    public static final int ZERO = 0;

    public static final int ONE = 1;

    public static class LikeChatRequest extends RequestParams {
        public String targetUserId;

        public int isLike;
    }

    public static void sendLike (String userId,  boolean isLike) {
        LikeChat likeChat = new LikeChat();
        LikeChatRequest request = new LikeChatRequest();
        request.targetUserId = userId;
        // true becomes 1 and false becomes 0, so sendLike(id, true) ends in "&isLike=1".
        request.isLike = isLike ? 1 : 0;
        likeChat.execute(request, null);
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        BaseType data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), BaseType.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Null when Gson threw, because the exception is only logged.
        return data;
    }

    @Override
    public RequestPacket createRequest(LikeChatRequest request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String targetUserId = "&targetUserID=" + request.targetUserId;
        String isLike = "&isLike=" + request.isLike;

        String url = baseUrl + "/chat/likeChat?" + commonParams + targetUserId + isLike;

        // Called with every parameter already in place, since anything appended later is not
        // passed to the signer.
        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }
}
