package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseListType;
import com.cynotro.common.datacenter.network.BaseRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.HttpRequest;
import com.cynotro.common.datacenter.network.HttpUtil;
import com.cynotro.common.log.DebugLog;
import com.cynotro.common.tool.AppContext;
import com.cynotro.rokk.datatype.MusicInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the favourite music list. The response is mapped onto ResultData by Gson.
 */
public class HttpGetFavMusicList extends HttpProtocol {
    public static class FavMusicListRequest extends BaseRequest {
        public int requestCnt;
        public int order;
        public String baseSortValue;
    }

    public static class ResultData extends BaseListType {
        public List<MusicInfo> musicInfoList;
    }

    @Override
    public HttpRequest createRequest(BaseRequest baseRequest) {
        return buildRequest((FavMusicListRequest) baseRequest);
    }

    /**
     * Field values are appended as they are, with no encoding; a null baseSortValue becomes the
     * text "null". Every parameter must be added before signUrl, which receives the finished URL.
     */
    public HttpRequest buildRequest(FavMusicListRequest request) {
        StringBuilder baseURL = new StringBuilder();
        baseURL.append(HttpUtil.getServerHost());
        baseURL.append("/media/listFavMusic");
        baseURL.append("?");
        baseURL.append(HttpUtil.getCommonParams(AppContext.getContext()));

        baseURL.append("&baseSortValue=").append(request.baseSortValue);
        baseURL.append("&order=").append(request.order);
        baseURL.append("&requestCnt=").append(request.requestCnt);

        String URL = HttpUtil.signUrl(baseURL.toString());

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
     * Any Gson failure is logged and null is returned; the declared JSONException is never thrown
     * from here.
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
