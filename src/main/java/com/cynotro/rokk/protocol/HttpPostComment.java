/*
 * Builds the signed JSON request that posts a comment and turns the server's JSON reply into a
 * ResultData holding the new comment's ID. The framework calls createRequest with a
 * PostCommentRequest and later parseData with the reply, and both delegate to buildRequest and
 * parseResult. Common parameters from RequestUtils are written into the body first, then the three
 * comment fields.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostComment extends BaseProtocol {

    public static class PostCommentRequest extends RequestParams {
        public String rokkID;
        public String content;
        public String toUserID;
    }

    public static class ResultData extends BaseType {
        public String commentID;
    }

    /**
     * Targets the postComment path under the base URL and marks the packet as signed. If any JSON
     * put fails, the url is blanked to an empty string and content stays unset, so the caller gets
     * a packet with no address instead of an exception.
     */
    public RequestPacket buildRequest(PostCommentRequest request) {
        String address = RequestUtils.getBaseUrl() + "/comment/postComment";
        RequestPacket requestData = new RequestPacket();
        requestData.type = RequestPacket.TYPE_SIGNED;
        requestData.url = address;

        JSONObject jsonObject = new JSONObject();
        try {
            RequestUtils.putCommonParams(AppContextHolder.getContext(), jsonObject);
            jsonObject.put("rokkID", request.rokkID);
            jsonObject.put("content", request.content);
            jsonObject.put("toUserID", request.toUserID);

            requestData.content = jsonObject.toString();
        } catch (JSONException e1) {
            requestData.url = "";
        }
        return requestData;
    }

    /**
     * Gson maps the reply onto ResultData by field name. Any failure is logged and yields null, so
     * callers must handle a null result even though only JSONException is declared.
     */
    public ResultData parseResult(JSONObject object) throws JSONException {

        ResultData result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(object.toString(), ResultData.class);

        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override
    public RequestPacket createRequest(RequestParams request) {
        // The cast throws ClassCastException if the framework passes any other RequestParams type.
        return buildRequest((PostCommentRequest) request);
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }
}
