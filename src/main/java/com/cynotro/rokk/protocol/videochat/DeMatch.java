/*
 * Builds the signed /chat/deMatch request for the logged-in user and parses the reply with Gson.
 * The user id comes from UserAccountManager when the request is built, not from the request
 * object, so createRequest accepts a plain RequestParams and reads nothing from it.
 */
package com.cynotro.rokk.protocol.videochat;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.protocol.BaseProtocol;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynotro.common.debug.Logger;

public class DeMatch extends BaseProtocol<RequestParams, BaseType> {
    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        BaseType data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), BaseType.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Null when deserialisation threw, since the catch only logs.
        return data;
    }

    @Override
    public RequestPacket createRequest(RequestParams request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        // Read when the packet is built, so the id sent is whichever one the account manager holds
        // at that moment.
        String userId = "&userID=" + UserAccountManager.getInstance().getUserId();

        String url = baseUrl + "/chat/deMatch?" + commonParams + userId;

        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }
}
