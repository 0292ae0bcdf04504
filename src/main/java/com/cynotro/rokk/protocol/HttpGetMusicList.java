/*
 * Requests a page of music in one category. fetchMusicList fills a MusicListRequest with fixed
 * values and sends it through execute with a listener that only logs. buildRequest appends
 * baseSortValue, categoryID, order and requestCnt after the common login parameters and signs the
 * result. parseResponse maps the JSON reply to ResultData, whose musicInfoList holds the entries.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseListType;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.MusicInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMusicList extends BaseProtocol {
    public static class MusicListRequest extends RequestParams {
        public int requestCnt;
        public int order;
        public String baseSortValue;
        /**
         * Sent under the query name categoryID, not categoryId.
         */
        public String categoryId;
    }

    public static class ResultData extends BaseListType {
        public List<MusicInfo> musicInfoList;
    }

    public static void fetchMusicList() {
        HttpGetMusicList musicList = new HttpGetMusicList();
        MusicListRequest request = new MusicListRequest();

        // Example: these fixed values add &baseSortValue=0&categoryID=6&order=0&requestCnt=10
        // after the common params in the built URL.
        request.requestCnt = 10;
        request.baseSortValue = "0";
        request.order = 0;
        request.categoryId = "6";

        musicList.execute(request, new ResponseListener<ResultData>() {

            @Override
            public void onBizError(int rtn, String data) {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                // The list is only logged; nothing stores it.
                Logger.logDebug("data=" + data.musicInfoList);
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
        return buildRequest((MusicListRequest) baseRequest);
    }

    /**
     * Values are appended without encoding, and nulls become "null". Parameters must be appended
     * before appendSignKey, because it receives the completed URL.
     */
    public RequestPacket buildRequest(MusicListRequest request) {
        StringBuilder baseURL = new StringBuilder();
        baseURL.append(RequestUtils.getBaseUrl());
        baseURL.append("/media/listMusic");
        baseURL.append("?");
        baseURL.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext()));

        // The parameters are appended in alphabetical order of their query names: baseSortValue,
        // categoryID, order, requestCnt.
        baseURL.append("&baseSortValue=").append(request.baseSortValue);
        baseURL.append("&categoryID=").append(request.categoryId);
        baseURL.append("&order=").append(request.order);
        baseURL.append("&requestCnt=").append(request.requestCnt);

        String URL = RequestUtils.appendSignKey(baseURL.toString(), true);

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

        // Any Gson failure is logged and the method returns null; it does not throw.
        try {
            data = new Gson().fromJson(response.toString(), ResultData.class);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }
}
