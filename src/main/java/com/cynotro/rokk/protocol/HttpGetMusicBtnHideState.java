package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.HttpRequest;
import com.cynotro.common.datacenter.network.HttpUtil;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.log.DebugLog;
import com.cynotro.common.tool.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the music button hide state. The only fetch helper logs the result and does not store it.
 */
public class HttpGetMusicBtnHideState extends HttpProtocol {
    public static class ResultData extends BaseType {
        /**
         * Gson fills this by exact field name, so the JSON key must be "isHidden".
         */
        public int isHidden;
    }

    public static class MusicBtnHideStateRequest extends BaseRequest {
    }

    /**
     * Fire-and-forget: every outcome is only logged, and nothing is returned to the caller.
     */
    public static void fetchBtnHideState() {
        HttpGetMusicBtnHideState musicBtnHideState = new HttpGetMusicBtnHideState();
        MusicBtnHideStateRequest request = new MusicBtnHideStateRequest();

        musicBtnHideState.send(request, new ResponseListener<ResultData>() {

            @Override
            public void onResultFail(int rtn, String data) {
                DebugLog.debug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                DebugLog.debug("data=" + data.isHidden);
            }

            @Override
            public void onError(int errorCode, String data) {
                DebugLog.debug("errorCode=" + errorCode + "; data=" + data);
            }
        });
    }

    @Override
    public HttpRequest createRequest(BaseRequest baseRequest) {
        return buildRequest((MusicBtnHideStateRequest) baseRequest);
    }

    /**
     * Carries no request fields; the query consists only of the common params that follow the "?".
     */
    public HttpRequest buildRequest(MusicBtnHideStateRequest request) {
        String baseURL = HttpUtil.getServerHost();
        baseURL += "/client/getMusicBtnHideState?";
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
     * A parse failure is logged and produces null instead of an exception.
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
