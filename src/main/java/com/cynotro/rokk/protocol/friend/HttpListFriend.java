/*
 * Fetches one page of the friend list. buildRequest sends baseSortValue and requestCnt after the
 * common logged-in parameters and signs the URL. parseResult maps the reply with Gson into
 * ResultData, which holds the page's UserInfo entries plus sortValue and isEnd. The overrides
 * createRequest and parseData only cast and forward to these helpers.
 */
package com.cynotro.rokk.protocol.friend;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表获取
 */
public class HttpListFriend extends BaseProtocol {

    private final static String INTERFACE = "/friend/listFriend";

    public static class ResultData extends BaseType {
        public ArrayList<UserInfo> userInfoList;
        public long sortValue;
        public int isEnd;
    }

    public static class ListFriendRequest extends RequestParams {
        /**
         * Both values are sent as plain numbers with no range check, so zero or negative counts go
         * through unchanged.
         */
        public long baseSortValue;
        public int requestCnt;
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        return  parseResult(data);
    }

    @Override
    public RequestPacket createRequest(RequestParams data) {
        return buildRequest((ListFriendRequest) data);
    }

    public RequestPacket buildRequest(ListFriendRequest data) {
        String base = RequestUtils.getBaseUrl();
        String common = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        // For baseSortValue 0 and requestCnt 20 this builds &baseSortValue=0&requestCnt=20.
        String strParams = "&baseSortValue=" + data.baseSortValue;
        strParams += "&requestCnt=" + data.requestCnt;

        String url = RequestUtils.appendSignKey(base + INTERFACE + "?" + common + strParams, true);
        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

    public ResultData parseResult(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        try {
            Gson gson = new Gson();
            // Gson leaves fields missing from the reply at Java defaults, such as a null list and
            // an isEnd of 0. A parse exception is logged and null is returned.
            data = gson.fromJson(jsonObject.toString(), ResultData.class);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }

}
