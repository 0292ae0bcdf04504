/*
 * Builds the phone-number login request, which either logs in or registers and logs in within one
 * call, and maps the reply to Data with Gson. createRequest casts to MobileLoginRequest.
 * buildRequest appends the common parameters and the encoded mobileNum and verifyCode to the
 * secure API URL, then signs with appendSignKey(…, false). Nothing in this class reads the CODE_
 * constants. parseData returns parseResult, which does not catch Gson errors.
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

// 用手机直接登陆或者注册同时登陆
public class HttpGetMobileLoginAcount extends BaseProtocol {

    public static class MobileLoginRequest extends RequestParams {

        public String mobileNum;         // 手机号码
        public String verifyCode;        // 用户提供的验证码
    }

    public static class Data extends BaseType {

        public int isIntegrated;         // 是否是已整合用户（0：不是；1：是）
        public int firstLogin;           // 是否第一次登录（0：不是；1：是）
        public String sessionID;         // 当前用户的sessionID
        public String salt;              // 混淆因子
        public String sessionToken;      // 当前用户的csrf token
        /**
         * When the reply omits userInfo, this initializer survives Gson's constructor-based
         * creation, so callers get an empty UserInfo, not null.
         */
        public UserInfo userInfo = new UserInfo();        // 用户信息
    }

    public static final int CODE_FIRST = 0;         // 重复等级为1，1min内
    public static final int CODE_SECOND = 1;        // 重复等级为2，1-3min
    public static final int CODE_THIRD = 2;         // 重复等级为3，3-5min
    public static final int CODE_FOURTH = 3;        // 重复等级大于3，5min-1天
    public static final int CODE_FIFTH = 4;         // 验证码错误
    public static final int CODE_SIXTH = 5;         // 获取短信验证码异常

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        return parseResult(j);
    }

    @Override
    public RequestPacket createRequest(RequestParams requestParams) {
        // Any params object that is not a MobileLoginRequest throws ClassCastException.
        return buildRequest((MobileLoginRequest) requestParams);
    }

    public RequestPacket buildRequest(MobileLoginRequest request) {
        StringBuilder url = new StringBuilder();

        // 基本的url
        url.append(RequestUtils.getSecureApiUrl());

        url.append("/user/mobileLoginAccount");

        url.append("?");

        // 默认的参数
        url.append(RequestUtils.buildCommonParams(AppContextHolder.getContext()));

        // 拼装参数
        url.append("&mobileNum=").append(encode(request.mobileNum));    // 手机号码
        // Both values are URL-encoded, so a number or code containing + or spaces reaches the
        // server intact; a null value is sent as the text "null".
        url.append("&verifyCode=").append(encode(request.verifyCode));  // 用户输入的验证码

        // 加入MD5Key
        String md5Url = RequestUtils.appendSignKey(url.toString(), false);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = md5Url;

        return packet;
    }

    private static String encode(String value) {
        return value == null ? null : URLEncoder.encode(value);
    }

    public Data parseResult(JSONObject j) throws JSONException {
        Gson gson = new Gson();
        // There is no try/catch here, so malformed JSON throws out of parseData, unlike the
        // user-info parser, which falls back to an empty Data.
        Data result = gson.fromJson(j.toString(), Data.class);
        return result;
    }

}
