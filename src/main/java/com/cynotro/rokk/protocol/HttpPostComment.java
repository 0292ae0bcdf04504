package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.NetworkUtil;
import com.cynotro.common.datacenter.network.RequestData;
import com.cynotro.common.log.DebugLog;
import com.cynotro.common.tool.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostComment extends HttpProtocol {

    public static class PostCommentRequest extends BaseRequest {
        public String rokkID;
        public String content;
        public String toUserID;
    }

    public static class ResultData extends BaseType {
        public String commentID;
    }

    /**
     * Never returns null. If building the JSON body fails, the url is set to "" and no body is
     * set.
     */
    public RequestData buildRequest(PostCommentRequest request) {
        String address = NetworkUtil.buildUrl(NetworkUtil.getServerUrl() + "/comment/postComment");
        RequestData requestData = new RequestData();
        requestData.method = 2;
        requestData.url = address;

        JSONObject jsonObject = new JSONObject();
        try {
            NetworkUtil.addCommonParams(AppContext.getContext(), jsonObject);
            jsonObject.put("rokkID", request.rokkID);
            jsonObject.put("content", request.content);
            jsonObject.put("toUserID", request.toUserID);

            requestData.body = jsonObject.toString();
        } catch (JSONException e1) {
            requestData.url = "";
        }
        return requestData;
    }

    /**
     * Returns null when Gson cannot map the object. The exception is only logged and never thrown,
     * so callers must check for null.
     */
    public ResultData parseResult(JSONObject object) throws JSONException {

        ResultData result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(object.toString(), ResultData.class);

        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return result;
    }

    @Override
    public RequestData createRequest(BaseRequest request) {
        // Any request type other than PostCommentRequest causes a ClassCastException here.
        return buildRequest((PostCommentRequest) request);
    }

    @Override
    public BaseType parseResponse(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }
}
