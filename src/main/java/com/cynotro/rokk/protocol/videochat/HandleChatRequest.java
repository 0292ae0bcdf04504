/*
 * Sends the answer to a chat request to /chat/handleChatRequest, carrying the target user id and
 * an integer isAccept value, and parses the reply with Gson. createRequest joins the base URL,
 * path, common logged-in parameters, targetUserID and isAccept, then passes the whole URL to the
 * signing helper before wrapping it in a packet of type 1.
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

public class HandleChatRequest extends BaseProtocol<HandleChatRequest.HandleChatParams, BaseType> {

    public static final int ZERO = 0;

    public static final int ONE = 1;

    public static class HandleChatParams extends RequestParams {
        public String targetUserId;
        /**
         * Sent as its decimal value with no range check, so any int reaches the server as given.
         */
        public int isAccept;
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
        // Null whenever Gson throws, and callers must expect it.
        return data;
    }

    @Override
    public RequestPacket createRequest(HandleChatParams request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String targetUserId = "&targetUserID=" + request.targetUserId;
        String isAccept = "&isAccept=" + request.isAccept;

        // Example: targetUserId "u1" and isAccept 1 give "...&targetUserID=u1&isAccept=1" before
        // signing.
        String url = baseUrl + "/chat/handleChatRequest?" + commonParams + targetUserId + isAccept;

        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }
}
