/*
 * Sends a signed, URL-only request (type 1, no content) to "/user/notifyOffline" carrying just the
 * common login params. parseData discards the reply by returning a fresh BaseType.
 */
package com.cynotro.rokk.protocol.user;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNotifyOffline extends BaseProtocol<RequestParams, BaseType> {

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(RequestParams param){
        // The param is never read, so any RequestParams, or null, yields the same URL. Only the
        // path differs from the notifyAlive request.
        String paramStr = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String url = RequestUtils.appendSignKey(RequestUtils.getBaseUrl() + "/user/notifyOffline?" + paramStr, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }
}
