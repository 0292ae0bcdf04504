/*
 * Builds the email login or registration request against the secure API URL and maps the reply to
 * Data with Gson. createRequest casts to EmailLoginRequest. buildRequest appends the non-login
 * common parameters, then type and email; it adds nickname and sex only for TYPE_REGISTER, then
 * password, and signs the complete string with appendSignKey(…, false). parseData returns
 * parseResult directly, so a Gson parse error propagates as an unchecked exception.
 */
package com.cynotro.rokk.protocol.account;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.net.URLEncoder;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEmailLoginAccount extends BaseProtocol {

    private static final String TAG = HttpOpenLoginAccount.class.getSimpleName();

    public static class EmailLoginRequest extends RequestParams {

        public static final int TYPE_LOGIN = 0;
        public static final int TYPE_REGISTER = 1;

        public int type;                 // 0：登录，1：注册
        public String email;             // 邮箱
        public String nickname;          // 昵称
        public int sex;                  // 性别
        public String password;          // 密码
    }
    
    public static class Data extends BaseType {

        public int isIntegrated;         // 是否是已整合用户（0：不是；1：是）
        public int firstLogin;           // 是否第一次登录（0：不是；1：是）
        public String sessionID;         // 当前用户的sessionID
        public String salt;              // 混淆因子
        public String sessionToken;      // 当前用户的csrf token
        /**
         * Gson builds Data through its no-arg constructor, so when the reply has no userInfo key
         * this stays an empty UserInfo rather than null.
         */
        public UserInfo userInfo = new UserInfo();        // 用户信息
    }

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        return parseResult(j);
    }

    @Override
    public RequestPacket createRequest(RequestParams requestParams) {
        // Passing a params object of any other subclass throws ClassCastException.
        return buildRequest((EmailLoginRequest) requestParams);
    }

    public RequestPacket buildRequest(EmailLoginRequest request) {
        StringBuilder url = new StringBuilder();

        // 基本的url
        url.append(RequestUtils.getSecureApiUrl());

        url.append("/user/emailLoginAccount");

        url.append("?");

        // 默认的参数
        url.append(RequestUtils.buildCommonParams(AppContextHolder.getContext()));

        // 拼装参数
        url.append("&type=").append(request.type);          // 类型
        // User-supplied strings go through encode so characters such as & or = cannot split the
        // query; numeric fields are appended as-is.
        url.append("&email=").append(encode(request.email));        // 邮箱

        // For TYPE_LOGIN, or any value other than TYPE_REGISTER, nickname and sex are left out, so
        // type 0 yields ...&type=0&email=...&password=....
        if(request.type == EmailLoginRequest.TYPE_REGISTER) { // 注册
            url.append("&nickname=").append(encode(request.nickname));    // 昵称
            url.append("&sex=").append(request.sex);              // 性别
        }

        // Password comes after the optional register fields, so it is always the last parameter
        // before signing.
        url.append("&password=").append(encode(request.password));  // 密码

        // 加入MD5Key
        String md5Url = RequestUtils.appendSignKey(url.toString(), false);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = md5Url;

        return packet;
    }

    private static String encode(String value) {
        // Returning null keeps URLEncoder from being called on null; StringBuilder.append then
        // writes the text "null" for an unset field.
        return value == null ? null : URLEncoder.encode(value);
    }

    public Data parseResult(JSONObject j) throws JSONException {
        Gson gson = new Gson();
        Data result = gson.fromJson(j.toString(), Data.class);
        return result;
    }

}
