/*
 * Fetches a user's profile by targetUID. buildRequest uses the logged-in common parameters,
 * appends the encoded targetUID and signs with appendSignKey(…, true), the same pairing the
 * discovery and search requests use. parseResult catches any parse failure, logs it and returns an
 * empty Data, so parseData never yields null.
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

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

// 根据指定的targetUID来获取用户信息
public class HttpGetUserInfo extends BaseProtocol {

    public static class UserInfoRequest extends RequestParams {
        public String targetUID;
    }

    public static class Data extends BaseType {
        public UserInfo userInfo = new UserInfo();        // 用户信息
    }

    public Data parseResult(JSONObject j) throws JSONException {
        Data result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(j.toString(), Data.class);
        } catch (Exception e) {
            Logger.logException(e);
            // Falling back to a new Data spares callers a null check; its userInfo is the empty
            // default UserInfo.
            result = new Data();
        }
        return result;
    }

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        return parseResult(j);
    }

    @Override
    public RequestPacket createRequest(RequestParams requestParams) {
        // Any params object that is not a UserInfoRequest throws ClassCastException.
        return buildRequest((UserInfoRequest) requestParams);
    }

    public RequestPacket buildRequest(UserInfoRequest request) {
        StringBuilder url = new StringBuilder();

        // 基本的url
        url.append(RequestUtils.getSecureApiUrl());

        url.append("/user/getUserInfo");

        url.append("?");

        // 默认的参数
        url.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext()));

        // 需要获取的targetUID
        url.append("&targetUID=").append(request.targetUID == null ? null : URLEncoder.encode(request.targetUID));

        // 加入MD5Key
        String md5Url = RequestUtils.appendSignKey(url.toString(), true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = md5Url;

        return packet;
    }

}
