/*
 * Publishes a rokk. buildRequest puts the post's type, text, picture URL, visibility and optional
 * video into a TYPE_SIGNED JSON body. parseResult reads back the publish time, the new rokk id and
 * its share URL with Gson. createRequest and parseData are the base-class hooks that cast to
 * PostRokkParam and delegate to these two.
 */
package com.cynotro.rokk.protocol.rokk;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.VideoInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostRokk extends BaseProtocol {
    public static class PostRokkParam extends RequestParams {
        public int type;
        public String content;
        public String pictureUrl;
        public VideoInfo videoInfo;
        public int visible;
    }

    public static class ResultData extends BaseType {
        public long pubTime;
        public String rokkID;           // 动态ID
        public String rokkShareUrl;
    }

    public static final int POST_TYPE_0 = 0;
    public static final int POST_TYPE_1 = 1;
    public static final int POST_TYPE_2 = 2;

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }

    @Override
    public RequestPacket createRequest(RequestParams param){
        return buildRequest((PostRokkParam) param);
    }

    /**
     * POST (TYPE_SIGNED) to the base URL + "/media/postRokk". The body holds the common params plus
     * type, content, pictureUrl, visible and, when set, videoInfo.
     */
    public RequestPacket buildRequest(PostRokkParam param) {
        RequestPacket httpPacket = new RequestPacket();
        httpPacket.type = RequestPacket.TYPE_SIGNED;

        StringBuilder sb = new StringBuilder().append(RequestUtils.getBaseUrl());
        sb.append("/media/postRokk");


        JSONObject jsonObject = new JSONObject();

        try {
            // 通用信息
            RequestUtils.putCommonParams(AppContextHolder.getContext(), jsonObject);

            // type and visible are ints and always present. A null content or pictureUrl makes
            // org.json remove that key, so it is left out of the body rather than sent as null.
            jsonObject.put("type", param.type);

            jsonObject.put("content", param.content);

            jsonObject.put("pictureUrl", param.pictureUrl);

            jsonObject.put("visible", param.visible);

            // videoInfo is round-tripped through Gson and a new JSONObject so it nests as an
            // object, not as an escaped string. When it is null this step is skipped entirely.
            if (param.videoInfo != null) {
                // JSON格式的视频信息
                Gson gson = new Gson();
                String videoInfo = gson.toJson(param.videoInfo);
                JSONObject jsonVideoInfo = new JSONObject(videoInfo);
                jsonObject.put("videoInfo", jsonVideoInfo);
            }

            httpPacket.content = jsonObject.toString();
            httpPacket.url = sb.toString();
        } catch (JSONException e) {
            Logger.logException(e);
            httpPacket.url = "";
        }

        return httpPacket;
    }

    /**
     * pubTime is a long, so a missing key reads as 0, and missing string fields stay null. Any
     * exception ends in a logged error and a null return.
     */
    public ResultData parseResult(JSONObject jsonData) throws JSONException {
        ResultData resultData = null;

        try {
            Gson gson = new Gson();
            resultData = gson.fromJson(jsonData.toString(), ResultData.class);
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        return resultData;
    }
}
