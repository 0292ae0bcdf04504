package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.HttpRequest;
import com.cynotro.common.datacenter.network.HttpUtil;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.log.DebugLog;
import com.cynotro.common.tool.AppContext;
import com.cynotro.rokk.datatype.VideoInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists sample videos. The request carries no fields, and the result type extends BaseType, not
 * BaseListType.
 */
public class HttpGetSampleVideoList extends HttpProtocol {
    public static class SampleVideoListRequest extends BaseRequest {
    }

    public static class ResultData extends BaseType {
        /**
         * Gson maps this by exact name, so the JSON key must be "videoInfoList".
         */
        public List<VideoInfo> videoInfoList;
    }

    /**
     * Sends one request and only logs the video list; nothing is stored or returned.
     */
    public static void fetchSampleVideoList() {
        HttpGetSampleVideoList sampleVideoList = new HttpGetSampleVideoList();
        SampleVideoListRequest request = new SampleVideoListRequest();

        sampleVideoList.send(request, new ResponseListener<ResultData>() {

            @Override
            public void onResultFail(int rtn, String data) {
                DebugLog.debug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                DebugLog.debug("data=" + data.videoInfoList);
            }

            @Override
            public void onError(int errorCode, String data) {
                DebugLog.debug("errorCode=" + errorCode + "; data=" + data);
            }
        });
    }

    @Override
    public HttpRequest createRequest(BaseRequest baseRequest) {
        return buildRequest((SampleVideoListRequest) baseRequest);
    }

    /**
     * Only the common params follow the "?", and the whole string is passed to signUrl.
     */
    public HttpRequest buildRequest(SampleVideoListRequest request) {
        String baseURL = HttpUtil.getServerHost();
        baseURL += "/media/listSampleVideo?";
        baseURL += HttpUtil.getCommonParams(AppContext.getContext());

        String URL = HttpUtil.signUrl(baseURL);

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.requestType = 1;
        httpRequest.url = URL;

        return httpRequest;
    }

    @Override
    public BaseType parse(JSONObject response) throws JSONException {
        return parseResponse(response);
    }

    /**
     * A mapping failure is logged and null is returned instead of an exception.
     */
    public ResultData parseResponse(JSONObject response) throws JSONException {
        ResultData data = null;

        try {
            data = new Gson().fromJson(response.toString(), ResultData.class);
        } catch (Exception e) {
            DebugLog.error(e);
        }

        return data;
    }
}
