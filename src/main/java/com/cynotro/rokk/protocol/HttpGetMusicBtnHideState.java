/*
 * Fetches a hidden-state flag for the music button from the server. fetchBtnHideState builds an
 * empty request and calls execute with a listener that only logs each outcome. createRequest
 * builds a signed URL holding just the common login parameters, and parseData maps the JSON reply
 * to ResultData with Gson.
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

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMusicBtnHideState extends BaseProtocol {
    public static class ResultData extends BaseType {
        /**
         * An integer exactly as delivered in the JSON; nothing here turns it into a boolean.
         */
        public int isHidden;
    }

    /**
     * No fields, because the request sends only the common parameters.
     */
    public static class MusicBtnHideStateRequest extends RequestParams {
    }

    public static void fetchBtnHideState() {
        HttpGetMusicBtnHideState musicBtnHideState = new HttpGetMusicBtnHideState();
        MusicBtnHideStateRequest request = new MusicBtnHideStateRequest();

        musicBtnHideState.execute(request, new ResponseListener<ResultData>() {

            @Override
            public void onBizError(int rtn, String data) {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                // The flag is only logged; it is not stored or handed to any caller.
                Logger.logDebug("data=" + data.isHidden);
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
        return buildRequest((MusicBtnHideStateRequest) baseRequest);
    }

    public RequestPacket buildRequest(MusicBtnHideStateRequest request) {
        String baseURL = RequestUtils.getBaseUrl();
        // The '?' is part of the path string, so the common params follow it directly with no
        // extra separator.
        baseURL += "/client/getMusicBtnHideState?";
        baseURL += RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        // appendSignKey gets the full URL, including the common params.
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

        // Gson failures are logged and give null instead of an exception.
        try {
            data = new Gson().fromJson(response.toString(), ResultData.class);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }
}
