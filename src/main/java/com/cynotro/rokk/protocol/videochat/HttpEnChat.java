/*
 * Starts a chat with a target user through /chat/enChat and applies the reply to the local
 * account. The class extends the raw BaseProtocol, so createRequest receives a plain RequestParams
 * and casts it to EnChatRequest before building, and parseData uses Gson to produce a ResultData.
 * sendEnChat ties these steps together: it sends the request and, on success, stores the returned
 * gold and may lower the cached free match count.
 */
package com.cynotro.rokk.protocol.videochat;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.account.UserAccountState;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.BaseProtocol;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynotro.common.debug.Logger;

public class HttpEnChat extends BaseProtocol {
    
    public static final int ZERO = 0;
    
    public static final int ONE = 1;

    public static class EnChatRequest extends RequestParams {
        
        public String targetUserId;
        
        public int chatType;
    }
    
    public static class ResultData extends BaseType {
        
        /**
         * Copied straight into the account state on success, replacing the previous gold value.
         */
        public int gold;
    }
    
    public static void sendEnChat (int chatType, String userId) {
        HttpEnChat enChat = new HttpEnChat();
        EnChatRequest request = new EnChatRequest();
        request.targetUserId = userId;
        request.chatType = chatType;
        enChat.execute(request, new ResponseListener<ResultData>() {
            @Override
            public void onSuccess(ResultData data) {
                UserAccountState.getInstance().setGold(data.gold);
                int count = UserAccountManager.getInstance().getFreeMatchCount();
                // Example: a count of 3 with chatType 1 or 2 sets freeMatchCnt to 2; chatType 0,
                // or a count of 0, leaves it unchanged.
                if (count > 0) {
                    if (chatType == 1 || chatType == 2) {
                        UserInfo userInfo = UserAccountManager.getInstance().getUserInfo();
                        // The new value is computed from the count read above, not from the
                        // field's own current value.
                        userInfo.freeMatchCnt = count - 1;
                    }
                }

            }

            // HTTP and business errors leave gold and the free match count untouched.
            @Override
            public void onHttpError(int rspCode, String msg) {

            }

            @Override
            public void onBizError(int reason, String msg) {

            }
        });
    }
    
    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        data = parseResultData(jsonObject);
        return data;
    }

    @Override
    public RequestPacket createRequest(RequestParams params) {
        // Any other RequestParams subtype fails here with a ClassCastException.
        EnChatRequest request = (EnChatRequest) params;
        return buildEnChatRequest(request);
    }

    public RequestPacket buildEnChatRequest(EnChatRequest request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String targetUserId = "&targetUserID=" + request.targetUserId;
        // sendEnChat checks this same chatType after success; here it is sent as a decimal.
        String chatType = "&chatType=" + request.chatType;

        String url = baseUrl + "/chat/enChat?" + commonParams + targetUserId + chatType;

        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

    public ResultData parseResultData(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), ResultData.class);
        } catch (Exception e) {
            Logger.logException(e);
            // Returns null on any parse failure after logging, so no exception leaves this method.
            return null;
        }

        return data;
    }
}
