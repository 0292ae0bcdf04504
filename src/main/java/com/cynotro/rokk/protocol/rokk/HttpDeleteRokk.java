/*
 * Asks the server to delete one rokk by id with a RequestPacket.TYPE_SIGNED packet. Its JSON body
 * carries the common params plus rokkID and goes to the base URL plus "/media/delRokk". The
 * generic parameters let createRequest take DeleteRokkParam without a cast, and parseData ignores
 * the reply and returns a fresh BaseType.
 */
package com.cynotro.rokk.protocol.rokk;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeleteRokk extends BaseProtocol<HttpDeleteRokk.DeleteRokkParam, BaseType> {
    public static class DeleteRokkParam extends RequestParams {
        public String rokkId;
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(DeleteRokkParam param) {
        RequestPacket httpPacket = new RequestPacket();
        httpPacket.type = RequestPacket.TYPE_SIGNED;

        StringBuilder sb = new StringBuilder().append(RequestUtils.getBaseUrl());
        sb.append("/media/delRokk");


        JSONObject jsonObject = new JSONObject();

        try {
            // 通用信息
            RequestUtils.putCommonParams(AppContextHolder.getContext(), jsonObject);

            // A null rokkId makes org.json drop the key instead of sending a null value. On a
            // JSONException the url is set to "", and the packet is still returned.
            jsonObject.put("rokkID", param.rokkId);

            httpPacket.content = jsonObject.toString();
            httpPacket.url = sb.toString();
        } catch (JSONException e) {
            httpPacket.url = "";
        }

        return httpPacket;
    }
}
