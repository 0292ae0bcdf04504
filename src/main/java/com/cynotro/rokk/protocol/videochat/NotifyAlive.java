/*
 * Sends /chat/notifyAlive for one target user and parses the reply with Gson into a BaseType.
 * sendAlive builds the request and calls execute with no listener, so that path drops the result
 * of each call. The URL holds the common logged-in parameters and targetUserID, and it is signed
 * after both are appended.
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

public class NotifyAlive extends BaseProtocol<NotifyAlive.NotifyAliveRequest, BaseType> {

    public static class NotifyAliveRequest extends RequestParams {
        /**
         * Concatenated into the query as it is, so a null becomes the text "null".
         */
        public String targetUserId;
    }

    public static void sendAlive (String userId) {
        NotifyAlive notifyAlive = new NotifyAlive();
        NotifyAliveRequest request = new NotifyAliveRequest();
        request.targetUserId = userId;
        notifyAlive.execute(request, null);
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
        // Null if deserialisation failed, after the failure is logged.
        return data;
    }

    @Override
    public RequestPacket createRequest(NotifyAliveRequest request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String targetUserId = "&targetUserID=" + request.targetUserId;

        String url = baseUrl + "/chat/notifyAlive?" + commonParams + targetUserId;

        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        // Type 1 is the packet type that every request builder in these classes sets.
        packet.url = url;

        return packet;
    }
}
