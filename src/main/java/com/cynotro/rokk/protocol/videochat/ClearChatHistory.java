/*
 * Produces the signed URL for /chat/clearChatHistory with a chat id, and treats any response as an
 * empty BaseType without reading it. Parameters go in a fixed order: the common logged-in values,
 * then chatID, then the sign key.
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

public class ClearChatHistory extends BaseProtocol<ClearChatHistory.ClearChatHistoryRequest, BaseType> {
    public static class ClearChatHistoryRequest extends RequestParams {
        public String chatId;
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(ClearChatHistoryRequest request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        // The leading ampersand joins this onto the common parameters, which follow the question
        // mark directly.
        String chatId = "&chatID=" + request.chatId;

        String url = baseUrl + "/chat/clearChatHistory?" + commonParams + chatId;

        // Signing runs on the finished URL, so a parameter appended after this line would not be
        // part of what the helper receives.
        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }
}
