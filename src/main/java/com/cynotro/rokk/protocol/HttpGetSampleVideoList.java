/*
 * Requests the list of sample videos. fetchSampleVideoList sends an empty request through execute
 * with a listener that only logs each outcome. buildRequest signs a URL that holds just the common
 * login parameters, and parseResponse maps the JSON reply to ResultData with Gson.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.VideoInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetSampleVideoList extends BaseProtocol {
    /**
     * No fields, because the request sends only the common parameters.
     */
    public static class SampleVideoListRequest extends RequestParams {
    }

    /**
     * Extends BaseType, not BaseListType as the music list results do. Gson fills videoInfoList
     * from the key with the same name.
     */
    public static class ResultData extends BaseType {
        public List<VideoInfo> videoInfoList;
    }

    public static void fetchSampleVideoList() {
        HttpGetSampleVideoList sampleVideoList = new HttpGetSampleVideoList();
        SampleVideoListRequest request = new SampleVideoListRequest();

        sampleVideoList.execute(request, new ResponseListener<ResultData>() {

            @Override
            public void onBizError(int rtn, String data) {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                // The list is only logged; it is not kept or returned to anyone.
                Logger.logDebug("data=" + data.videoInfoList);
            }

            @Override
            public void onHttpError(int errorCode, String data) {
                Logger.logDebug("errorCode=" + errorCode + "; data=" + data);
            }
        });
    }

    @Override
    public RequestPacket createRequest(RequestParams baseRequest) {
        // A RequestParams of any other subtype makes this cast throw ClassCastException.
        return buildRequest((SampleVideoListRequest) baseRequest);
    }

    /**
     * Only the common params follow the "?", and the whole string is passed to appendSignKey.
     */
    public RequestPacket buildRequest(SampleVideoListRequest request) {
        String baseURL = RequestUtils.getBaseUrl();
        baseURL += "/media/listSampleVideo?";
        baseURL += RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        String URL = RequestUtils.appendSignKey(baseURL, true);

        RequestPacket httpRequest = new RequestPacket();
        // Type 1 is the same value the other BaseProtocol requests set.
        httpRequest.type = 1;
        httpRequest.url = URL;

        return httpRequest;
    }

    @Override
    public BaseType parseData(JSONObject response) throws JSONException {
        return parseResponse(response);
    }

    public ResultData parseResponse(JSONObject response) throws JSONException {
        ResultData data = null;

        // Any Gson failure is logged and swallowed, so null comes back instead of an exception.
        try {
            data = new Gson().fromJson(response.toString(), ResultData.class);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }
}
