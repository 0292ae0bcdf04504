/*
 * Sends a signed, URL-only request (type 1, no content) to "/user/notifyOnline" carrying just the
 * common login params. It is typed on NotifyOnlineParam, which declares no fields, and parseData
 * ignores the reply.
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

public class HttpNotifyOnline extends BaseProtocol<HttpNotifyOnline.NotifyOnlineParam, BaseType> {
    public static class NotifyOnlineParam extends RequestParams {
    }


    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(NotifyOnlineParam param){
        // param is not read; the URL depends only on the common params and the path, and
        // appendSignKey is applied after they are joined.
        String paramStr = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String url = RequestUtils.appendSignKey(RequestUtils.getBaseUrl() + "/user/notifyOnline?" + paramStr, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }
}
