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
import com.cynotro.rokk.datatype.MusicInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists music for one category, with paging fields sent as query parameters.
 */
public class HttpGetMusicList extends HttpProtocol {
    public static class MusicListRequest extends BaseRequest {
        public int requestCnt;
        public int order;
        public String baseSortValue;
        /**
         * Sent under the query name "categoryID", which is spelled differently from this field.
         */
        public String categoryId;
    }

    public static class ResultData extends BaseListType {
        public List<MusicInfo> musicInfoList;
    }

    /**
     * Sends one fixed request (ten items from sort value "0", order 0, category "6") and only logs
     * the result.
     */
    public static void fetchMusicList() {
        HttpGetMusicList musicList = new HttpGetMusicList();
        MusicListRequest request = new MusicListRequest();

        request.requestCnt = 10;
        request.baseSortValue = "0";
        request.order = 0;
        request.categoryId = "6";

        musicList.send(request, new ResponseListener<ResultData>() {

            @Override
            public void onResultFail(int rtn, String data) {
                DebugLog.debug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                DebugLog.debug("data=" + data.musicInfoList);
            }

            @Override
            public void onError(int errorCode, String data) {
                DebugLog.debug("errorCode=" + errorCode + "; data=" + data);
            }
        });
    }


    @Override
    public HttpRequest createRequest(BaseRequest baseRequest) {
        return buildRequest((MusicListRequest) baseRequest);
    }

    /**
     * Values are appended without encoding, and nulls become "null". Parameters must be appended
     * before signUrl, because it receives the completed URL.
     */
    public HttpRequest buildRequest(MusicListRequest request) {
        StringBuilder baseURL = new StringBuilder();
        baseURL.append(HttpUtil.getServerHost());
        baseURL.append("/media/listMusic");
        baseURL.append("?");
        baseURL.append(HttpUtil.getCommonParams(AppContext.getContext()));

        baseURL.append("&baseSortValue=").append(request.baseSortValue);
        baseURL.append("&categoryID=").append(request.categoryId);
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
     * Any Gson failure is logged and turned into a null result.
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
