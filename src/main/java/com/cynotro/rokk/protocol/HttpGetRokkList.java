/*
 * Requests a page of rokk entries. It is built on HttpProtocol, BaseRequest and HttpUtil, not on
 * the BaseProtocol and RequestUtils types the other protocol classes here use. fetchRokkList sends
 * a fixed request with send and logs each outcome. buildRequest puts six query parameters after
 * the common ones and signs the URL with HttpUtil.signUrl. parseResponse maps the reply to
 * ResultData, which holds sortValue and isEnd besides the list.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseRequest;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.HttpRequest;
import com.cynotro.common.datacenter.network.HttpUtil;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.log.DebugLog;
import com.cynotro.common.tool.AppContext;
import com.cynotro.rokk.datatype.RokkInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRokkList extends HttpProtocol {
    public static class RokkListRequest extends BaseRequest {
        public int requestCnt;
        public int order;
        public int listType;
        public int rokkType;
        public String baseSortValue;
        public String targetUserId;
    }

    /**
     * Extends BaseType directly and declares its own sortValue and isEnd fields, which Gson fills
     * from the keys with the same names.
     */
    public static class ResultData extends BaseType {
        public String sortValue;
        public int isEnd;
        public List<RokkInfo> rokkInfoList;
    }

    /**
     * Values for RokkListRequest.listType; fetchRokkList uses LIST_TYPE_SECONDARY.
     */
    public static final int LIST_TYPE_DEFAULT = 0;
    public static final int LIST_TYPE_SECONDARY = 1;
    public static final int LIST_TYPE_ALL = 999;

    public static void fetchRokkList() {
        HttpGetRokkList rokkList = new HttpGetRokkList();
        RokkListRequest request = new RokkListRequest();

        // rokkType is never set here, so it is sent as its default of 0.
        request.requestCnt = 10;
        request.order = 0;
        request.listType = LIST_TYPE_SECONDARY;
        request.baseSortValue = "";
        request.targetUserId = "";

        rokkList.send(request, new ResponseListener<ResultData>() {

            @Override
            public void onBizError(int rtn, String data) {
                DebugLog.debug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                // The list is only logged; nothing stores it.
                DebugLog.debug("data=" + data.rokkInfoList);
            }

            @Override
            public void onHttpError(int errorCode, String data) {
                DebugLog.debug("errorCode=" + errorCode + "; data=" + data);
            }
        });
    }

    @Override
    public HttpRequest createRequest(BaseRequest baseRequest) {
        // A BaseRequest of any other subtype makes this cast throw ClassCastException.
        return buildRequest((RokkListRequest) baseRequest);
    }

    public HttpRequest buildRequest(RokkListRequest request) {
        StringBuilder baseURL = new StringBuilder();
        baseURL.append(HttpUtil.getServerHost());
        baseURL.append("/media/listRokk");
        baseURL.append("?");
        baseURL.append(HttpUtil.getCommonParams(AppContext.getContext()));

        // Values are appended as they are, so a null String field appears as the text "null".
        // targetUserId goes out under the name targetUserID.
        baseURL.append("&baseSortValue=").append(request.baseSortValue);
        baseURL.append("&requestCnt=").append(request.requestCnt);
        baseURL.append("&order=").append(request.order);
        baseURL.append("&listType=").append(request.listType);
        baseURL.append("&rokkType=").append(request.rokkType);
        baseURL.append("&targetUserID=").append(request.targetUserId);

        // signUrl is given the URL only after all six parameters are appended.
        String URL = HttpUtil.signUrl(baseURL.toString());

        HttpRequest httpRequest = new HttpRequest();
        // requestType 1 is the same value the BaseProtocol classes set in RequestPacket.type.
        httpRequest.requestType = 1;
        httpRequest.url = URL;

        return httpRequest;
    }

    @Override
    public BaseType parse(JSONObject response) throws JSONException {
        return parseResponse(response);
    }

    public ResultData parseResponse(JSONObject response) throws JSONException {
        ResultData data = null;

        // Gson errors go to DebugLog.error and the method returns null instead of throwing.
        try {
            data = new Gson().fromJson(response.toString(), ResultData.class);
        } catch (Exception e) {
            DebugLog.error(e);
        }

        return data;
    }
}
