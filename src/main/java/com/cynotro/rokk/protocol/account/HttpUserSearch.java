/*
 * Searches users by keyword with paging fields, using the logged-in common parameters and
 * appendSignKey(…, true). createRequest casts to UserSearchRequest. buildRequest appends the
 * encoded keyword, baseSortValue and requestCnt before signing. parseResult logs any Gson failure
 * and returns null, so callers of parseData must handle a null result.
 */
package com.cynotro.rokk.protocol.account;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.net.URLEncoder;
import java.util.ArrayList;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUserSearch extends BaseProtocol {

    public static class UserSearchRequest extends RequestParams {
        public String keyword;           // 搜索关键字
        public int baseSortValue;        // 0：获取最新的，其他：起始值
        public int requestCnt = 0;       // >0：获取数量
    }

    public static class Data extends BaseType {
        public int sortValue;
        public int isEnd;
        public ArrayList<UserInfo> searchUserInfoList;
    }

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        return parseResult(j);
    }

    @Override
    public RequestPacket createRequest(RequestParams requestParams) {
        // Any params object that is not a UserSearchRequest throws ClassCastException.
        return buildRequest((UserSearchRequest) requestParams);
    }

    public RequestPacket buildRequest(UserSearchRequest request) {
        StringBuilder url = new StringBuilder();

        // 基本的url
        url.append(RequestUtils.getBaseUrl());

        url.append("/user/searchUser");

        url.append("?");

        // 默认的参数
        url.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext()));

        // keyword
        String keyword = URLEncoder.encode(request.keyword);
        // keyword must be set, because it goes to URLEncoder.encode with no null check; a null
        // keyword throws NullPointerException before the packet is built.
        url.append("&keyword=")
                .append(keyword);

        // base sort value
        url.append("&baseSortValue=")
                .append(request.baseSortValue);

        // request count
        url.append("&requestCnt=")
                .append(request.requestCnt);

        // 加入SignKey
        String md5Url = RequestUtils.appendSignKey(url.toString(), true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = md5Url;

        return packet;
    }

    public Data parseResult(JSONObject j) throws JSONException {
        Data result = null;
        try {
            Gson gson = new Gson();
            // Gson maps by field name, so the list is filled only from the key searchUserInfoList;
            // under any other key it stays null.
            result = gson.fromJson(j.toString(), Data.class);
        } catch (Exception e) {
            // The exception is only logged, so the method returns null.
            Logger.logException(e);
        }
        return result;
    }

}
