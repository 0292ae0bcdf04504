/*
 * Requests the list of music categories. fetchCategoryList sends an empty MusicCategoryListRequest
 * through execute with a listener whose three callbacks only log. Business errors are logged with
 * rtn, HTTP errors with their code, and success with the parsed list. buildRequest produces a
 * signed URL with only the common login parameters, and parseResponse maps the JSON reply to
 * ResultData.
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
import com.cynotro.rokk.datatype.MusicCategoryInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMusicCategoryList extends BaseProtocol {
    /**
     * No fields: the request carries nothing beyond the common parameters.
     */
    public static class MusicCategoryListRequest extends RequestParams {
    }

    public static class ResultData extends BaseListType {
        /**
         * Gson fills this list from the JSON key with the same name.
         */
        public List<MusicCategoryInfo> musicCategoryList;
    }

    public static void fetchCategoryList() {
        HttpGetMusicCategoryList musicCategoryList = new HttpGetMusicCategoryList();
        MusicCategoryListRequest request = new MusicCategoryListRequest();

        musicCategoryList.execute(request, new ResponseListener<ResultData>() {

            @Override
            public void onBizError(int rtn, String data) {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                // The list is only logged; it is not kept or returned to anyone.
                Logger.logDebug("data=" + data.musicCategoryList);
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
        return buildRequest((MusicCategoryListRequest) baseRequest);
    }

    public RequestPacket buildRequest(MusicCategoryListRequest request) {
        String baseURL = RequestUtils.getBaseUrl();
        baseURL += "/media/listMusicCategory?";
        baseURL += RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        // appendSignKey receives the complete URL, including the common params, with true as its
        // second argument, as in the other protocols here.
        String URL = RequestUtils.appendSignKey(baseURL, true);

        RequestPacket httpRequest = new RequestPacket();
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

        // Any Gson failure is logged and swallowed, so the result is null instead of an exception.
        try {
            data = new Gson().fromJson(response.toString(), ResultData.class);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }
}
