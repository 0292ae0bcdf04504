package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseListType;
import com.cynotro.common.datacenter.network.BaseRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.HttpRequest;
import com.cynotro.common.datacenter.network.HttpUtil;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.log.DebugLog;
import com.cynotro.common.tool.AppContext;
import com.cynotro.rokk.datatype.MusicCategoryInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists music categories. The request has no fields of its own.
 */
public class HttpGetMusicCategoryList extends HttpProtocol {
    public static class MusicCategoryListRequest extends BaseRequest {
    }

    public static class ResultData extends BaseListType {
        /**
         * Gson maps this by exact name, so the JSON array must be called "musicCategoryList".
         */
        public List<MusicCategoryInfo> musicCategoryList;
    }

    /**
     * Sends one request and only logs the outcome; the category list is not kept anywhere.
     */
    public static void fetchCategoryList() {
        HttpGetMusicCategoryList musicCategoryList = new HttpGetMusicCategoryList();
        MusicCategoryListRequest request = new MusicCategoryListRequest();

        musicCategoryList.send(request, new ResponseListener<ResultData>() {

            @Override
            public void onResultFail(int rtn, String data) {
                DebugLog.debug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                DebugLog.debug("data=" + data.musicCategoryList);
            }

            @Override
            public void onError(int errorCode, String data) {
                DebugLog.debug("errorCode=" + errorCode + "; data=" + data);
            }
        });
    }

    @Override
    public HttpRequest createRequest(BaseRequest baseRequest) {
        return buildRequest((MusicCategoryListRequest) baseRequest);
    }

    /**
     * The query is made of the common params only, and is signed as a whole after it is built.
     */
    public HttpRequest buildRequest(MusicCategoryListRequest request) {
        String baseURL = HttpUtil.getServerHost();
        baseURL += "/media/listMusicCategory?";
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
     * Returns null, not an exception, when Gson cannot map the response.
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
