/*
 * Sends user feedback as a JSON body to the uploadFeedbackInfo endpoint. createRequest is typed,
 * so it needs no cast. It fills a JSONObject with the common parameters plus userID and content,
 * stores it in packet.content with the plain URL, and marks the packet TYPE_SIGNED. parseData
 * ignores the reply and returns a new BaseType.
 */
package com.cynotro.rokk.protocol.account;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUploadFeedback extends BaseProtocol<HttpUploadFeedback.UploadFeedbackRequest, BaseType> {

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        return new BaseType();
    }

    public static class UploadFeedbackRequest extends RequestParams {
        public String userID;
        public String content;
    }

    @Override
    public RequestPacket createRequest(UploadFeedbackRequest uploadFeedbackRequest) {

        RequestPacket packet = new RequestPacket();
        packet.type = RequestPacket.TYPE_SIGNED;

        StringBuilder url = new StringBuilder();
        url.append(RequestUtils.getBaseUrl())
                .append("/user/uploadFeedbackInfo");

        JSONObject content = new JSONObject();

        try {

            RequestUtils.putCommonParams(AppContextHolder.getContext(), content);

            // Only null is filtered here, unlike the profile update, which also skips empty
            // strings, so "" is sent as an empty value.
            if(null != uploadFeedbackRequest.userID) {
                content.put("userID", uploadFeedbackRequest.userID);
            }

            if(null != uploadFeedbackRequest.content) {
                content.put("content", uploadFeedbackRequest.content);
            }

            packet.content = content.toString();
            packet.url = url.toString();

        } catch (JSONException e) {

            // If a put fails, the URL is emptied and packet.content is left unset.
            packet.url = "";

        }

        return packet;
    }

}
