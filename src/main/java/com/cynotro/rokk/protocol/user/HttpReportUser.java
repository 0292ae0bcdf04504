/*
 * Uploads a report about another user. createRequest builds a TYPE_SIGNED JSON body for
 * "/user/uploadReportInfo" holding the two user ids, the text and the screenshot. parseData
 * ignores the reply and returns a fresh BaseType. The generic parameters let createRequest take
 * ReportUserParam directly without a cast.
 */
package com.cynotro.rokk.protocol.user;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReportUser extends BaseProtocol<HttpReportUser.ReportUserParam, BaseType> {
    public static class ReportUserParam extends RequestParams {
        public String userId;
        public String reportUserId;
        public String content;
        public String screenshot;
    }


    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return new BaseType();
    }

    /**
     * POST (TYPE_SIGNED). The body holds the common params plus userID, reportUserID, content and
     * screenshot.
     */
    @Override
    public RequestPacket createRequest(ReportUserParam param){
        RequestPacket httpPacket = new RequestPacket();
        httpPacket.type = RequestPacket.TYPE_SIGNED;

        StringBuilder sb = new StringBuilder().append(RequestUtils.getBaseUrl());
        sb.append("/user/uploadReportInfo");


        JSONObject jsonObject = new JSONObject();

        try {
            // 通用信息
            RequestUtils.putCommonParams(AppContextHolder.getContext(), jsonObject);

            // Keys use the "ID" spelling. A null field makes org.json drop that key rather than
            // send null, so a report with no screenshot omits the screenshot key.
            jsonObject.put("userID", param.userId);
            jsonObject.put("reportUserID", param.reportUserId);
            jsonObject.put("content", param.content);
            jsonObject.put("screenshot", param.screenshot);

            httpPacket.content = jsonObject.toString();
            httpPacket.url = sb.toString();
        } catch (JSONException e) {
            // On failure the exception is logged and the url becomes "" while content stays unset.
            // The packet is still returned to the caller.
            Logger.logException(e);
            httpPacket.url = "";
        }

        return httpPacket;
    }
}
