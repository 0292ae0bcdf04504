/*
 * Fetches a page of rokks through a URL-only request (packet type 1, no content). buildRequest
 * appends the common login params and each GetRokkListParam field as query parameters to
 * "/media/listRokk", then passes the whole string to appendSignKey. parseResult turns the reply
 * into a list of RokkInfo plus the sortValue and isEnd paging markers. fetchRokkList sends one
 * request with fixed values and only logs what comes back.
 */
package com.cynotro.rokk.protocol.rokk;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.RokkInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRokkList extends BaseProtocol {
    public static class GetRokkListParam extends RequestParams {
        public String baseSortValue;  // 用于排序的基础值
        public int requestCnt;        // 需要请求的数据个数
        public int listType;
        public int order;
        public int rokkType;
        public String targetUserId;
    }

    public static class ResultData extends BaseType {
        public List<RokkInfo> rokkInfoList;
        public String sortValue;
        public int isEnd;             // 0代表不是到底了；1代表到底了
    }

    public static final int ROKK_TYPE_0 = 0;
    public static final int ROKK_TYPE_1 = 1;
    public static final int ROKK_TYPE_2 = 2;
    public static final int ROKK_TYPE_LIMIT = 999;


    /**
     * Requests 10 items from the start, with an empty baseSortValue, order 0 and listType 1.
     * rokkType is never set, so it goes out as the int default 0, equal to ROKK_TYPE_0. All three
     * callbacks only write to the debug log.
     */
    public static void fetchRokkList() {
        HttpGetRokkList protocol = new HttpGetRokkList();
        GetRokkListParam param = new GetRokkListParam();
        param.baseSortValue = "";
        param.requestCnt = 10;
        param.order = 0;
        param.listType = 1;
        param.targetUserId = "";

        protocol.execute(param, new ResponseListener<ResultData>() {
            @Override
            public void onSuccess(ResultData data) {
                Logger.logDebug("data=" + data.rokkInfoList);
            }

            @Override
            public void onBizError(int rtn, String data) {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onHttpError(int errorCode, String data) {
                Logger.logDebug("errorCode=" + errorCode + "; data=" + data);
            }
        });

    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }

    @Override
    public RequestPacket createRequest(RequestParams param){
        return buildRequest((GetRokkListParam) param);
    }

    /**
     * Values are appended as they are, with no encoding in this method. With the fetchRokkList
     * values the tail reads
     * "&baseSortValue=&requestCnt=10&order=0&listType=1&rokkType=0&targetUserID=". Only after that
     * is the complete string handed to appendSignKey, so every parameter is part of its input.
     */
    public RequestPacket buildRequest(GetRokkListParam param) {
        StringBuilder sb = new StringBuilder();
        sb.append(RequestUtils.getBaseUrl());
        sb.append("/media/listRokk");
        sb.append("?");
        sb.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext()));
        sb.append("&baseSortValue=").append(param.baseSortValue);
        sb.append("&requestCnt=").append(param.requestCnt);
        sb.append("&order=").append(param.order);
        sb.append("&listType=").append(param.listType);
        sb.append("&rokkType=").append(param.rokkType);
        sb.append("&targetUserID=").append(param.targetUserId);

        String url = RequestUtils.appendSignKey(sb.toString(), true);

        RequestPacket httpPacket = new RequestPacket();
        httpPacket.type = 1;

        httpPacket.url = url;

        return httpPacket;
    }

    /**
     * Keys absent from the reply keep Gson defaults: rokkInfoList and sortValue stay null and
     * isEnd stays 0, which its field comment reads as not yet at the end. Any exception is logged
     * and yields null.
     */
    public ResultData parseResult(JSONObject jsonData) throws JSONException {
        ResultData resultData = null;
        try {
            Gson gson = new Gson();
            resultData = gson.fromJson(jsonData.toString(), ResultData.class);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return resultData;
    }
}
