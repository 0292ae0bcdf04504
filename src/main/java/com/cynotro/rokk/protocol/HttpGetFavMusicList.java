/*
 * Builds and parses the request for the user's favourite music list. createRequest casts the
 * generic RequestParams to FavMusicListRequest and builds a signed URL carrying the paging fields.
 * parseData turns the JSON reply into ResultData with Gson. The static types are the request and
 * result shapes these two methods work with.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseListType;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.MusicInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetFavMusicList extends BaseProtocol {
    /**
     * Each field is sent as a query parameter with the same name.
     */
    public static class FavMusicListRequest extends RequestParams {
        public int requestCnt;
        public int order;
        public String baseSortValue;
    }

    public static class ResultData extends BaseListType {
        public List<MusicInfo> musicInfoList;
    }

    @Override
    public RequestPacket createRequest(RequestParams baseRequest) {
        // A RequestParams of any other subtype makes this cast throw ClassCastException.
        return buildRequest((FavMusicListRequest) baseRequest);
    }

    /**
     * Field values are appended as they are, with no encoding; a null baseSortValue becomes the
     * text "null". Every parameter must be added before appendSignKey, which receives the finished URL.
     */
    public RequestPacket buildRequest(FavMusicListRequest request) {
        StringBuilder baseURL = new StringBuilder();
        baseURL.append(RequestUtils.getBaseUrl());
        baseURL.append("/media/listFavMusic");
        baseURL.append("?");
        baseURL.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext()));

        // Example: baseSortValue "0", order 0 and requestCnt 10 add
        // &baseSortValue=0&order=0&requestCnt=10 after the common params.
        baseURL.append("&baseSortValue=").append(request.baseSortValue);
        baseURL.append("&order=").append(request.order);
        baseURL.append("&requestCnt=").append(request.requestCnt);

        String URL = RequestUtils.appendSignKey(baseURL.toString(), true);

        RequestPacket httpRequest = new RequestPacket();
        // Type 1 is the value every BaseProtocol request here sets.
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

        // Any Gson failure is logged and swallowed, so the method returns null instead of
        // throwing. This body never throws the declared JSONException.
        try {
            data = new Gson().fromJson(response.toString(), ResultData.class);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }
}
