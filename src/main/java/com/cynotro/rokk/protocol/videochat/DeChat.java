/*
 * Sends a /chat/deChat call for one target user and maps the reply into a BaseType with Gson.
 * sendDeChat fills a request and runs execute with no listener, so the caller of that path never
 * sees what parseData returns. createRequest adds the common logged-in parameters and
 * targetUserID, then signs the URL.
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

public class DeChat  extends BaseProtocol<DeChat.DeChatRequest, BaseType> {

    public static class DeChatRequest extends RequestParams {
        public String targetUserId;
    }

    public static void sendDeChat (String userId) {
        DeChat deChat = new DeChat();
        DeChatRequest request = new DeChatRequest();
        request.targetUserId = userId;
        deChat.execute(request, null);
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        // Stays null when Gson throws, because the exception is logged and swallowed; a malformed
        // body gives a null result rather than a JSONException.
        BaseType data = null;
        try {
            Gson gson = new Gson();
            // Gson is given the text form of the object, not the JSONObject itself.
            data = gson.fromJson(jsonObject.toString(), BaseType.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return data;
    }

    @Override
    public RequestPacket createRequest(DeChatRequest request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String targetUserId = "&targetUserID=" + request.targetUserId;

        String url = baseUrl + "/chat/deChat?" + commonParams + targetUserId;

        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

}
