/*
 * Builds the JSON request that publishes a rokk carrying text, a picture URL, a visibility flag
 * and optionally video details, and parses the reply into the new rokk's ID, share URL and publish
 * time. createRequest and parseResponse are the entry points the HttpProtocol framework calls, and
 * they delegate to buildRequest and parseResult. An attached VideoInfo is serialised by Gson and
 * nested as a JSON object inside the body.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.NetworkUtil;
import com.cynotro.common.datacenter.network.RequestData;
import com.cynotro.common.log.DebugLog;
import com.cynotro.common.tool.AppContext;
import com.cynotro.rokk.datatype.VideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostRokk extends HttpProtocol {

    public static class PostRokkRequest extends BaseRequest {
        public int type;
        public String content;
        public String pictureUrl;
        public int visible;
        public VideoInfo videoInfo;
    }

    public static class ResultData extends BaseType {
        public String rokkID;
        public String rokkShareUrl;
        public long pubTime;
    }

    /**
     * Values for PostRokkRequest.type. buildRequest passes type through unchecked, so nothing here
     * rejects other numbers.
     */
    public static final int TYPE_ROKK = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * The url is set only after the body is complete, and reset to an empty string if any JSON
     * step fails, so an empty url marks a failed build. A null videoInfo leaves the key out
     * entirely rather than sending an empty object.
     */
    public RequestData buildRequest(PostRokkRequest request) {
        RequestData requestData = new RequestData();
        requestData.method = 2;

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(NetworkUtil.getServerUrl()).append("/media/postRokk");

        JSONObject jsonObject = new JSONObject();
        try {
            NetworkUtil.addCommonParams(AppContext.getContext(), jsonObject);
            jsonObject.put("type", request.type);
            jsonObject.put("content", request.content);
            jsonObject.put("pictureUrl", request.pictureUrl);
            jsonObject.put("visible", request.visible);
            if (request.videoInfo != null) {
                // Round-trips through a Gson string so the video fields are nested as an object,
                // not as an escaped string value.
                Gson gson = new Gson();
                String videoJson = gson.toJson(request.videoInfo);
                jsonObject.put("videoInfo", new JSONObject(videoJson));
            }
            requestData.body = jsonObject.toString();
            requestData.url = urlBuilder.toString();
        } catch (JSONException e) {
            requestData.url = "";
        }


        return requestData;
    }

    /**
     * Same contract as the comment parser: Gson matches JSON names to fields, and any exception is
     * logged and turns into a null result.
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
        return buildRequest((PostRokkRequest) request);
    }

    @Override
    public BaseType parseResponse(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }
}
