/*
 * Builds the third-party login request, which either logs in or registers and logs in.
 * buildRequest appends the common parameters, openType, and the encoded accessToken and openID.
 * For OPEN_TYPE_TWITTER it also appends a twitterKey digest, then it signs the whole query with
 * appendSignKey(…, false). The digest depends on the shared RequestUtils.lastTimestamp and the
 * device peer id. parseData returns parseResult, which lets Gson errors propagate.
 */
package com.cynotro.rokk.protocol.account;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.jni.MD5Sign;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.PeerIdUtil;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.net.URLEncoder;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

// 用第三方直接登陆或者注册同时登陆
public class HttpOpenLoginAccount extends BaseProtocol {

    private static final String TAG = HttpOpenLoginAccount.class.getSimpleName();

    public static class OpenLoginRequest extends RequestParams {

        /**
         * Only OPEN_TYPE_TWITTER changes the request; every other value sends just the same three
         * open-login parameters.
         */
        public static final int OPEN_TYPE_NONE = 0;
        public static final int OPEN_TYPE_TWITTER = 2;
        public static final int OPEN_TYPE_THIRD = 3;
        public static final int OPEN_TYPE_FOURTH = 4;
        public static final int OPEN_TYPE_FIFTH = 5;

        public int openType;              // 第三方登陆的类型（2：twitter）
        public String openID;             // twitter登陆返回的uid
        public String accessToken;        // 接入token

    }
    
    public static class Data extends BaseType {

        public int isIntegrated;         // 是否是已整合用户（0：不是；1：是）
        public int firstLogin;           // 是否第一次登录（0：不是；1：是）
        public String sessionID;         // 当前用户的sessionID
        public String salt;              // 混淆因子
        public String sessionToken;      // 当前用户的csrf token
        public UserInfo userInfo = new UserInfo();        // 用户信息
    }

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        return parseResult(j);
    }

    @Override
    public RequestPacket createRequest(RequestParams requestParams) {
        // Any params object that is not an OpenLoginRequest throws ClassCastException.
        return buildRequest((OpenLoginRequest) requestParams);
    }

    public RequestPacket buildRequest(OpenLoginRequest request) {
        RequestPacket packet = new RequestPacket();
        packet.type = 1;

        StringBuilder url = new StringBuilder();

        // 基本的url
        url.append(RequestUtils.getSecureApiUrl());

        url.append("/user/openLoginAccount");

        url.append("?");

        // 默认的参数
        url.append(RequestUtils.buildCommonParams(AppContextHolder.getContext()));

        // 第三方登陆的类型
        url.append("&openType=").append(request.openType);

        // 接入token
        url.append("&accessToken=").append(encode(request.accessToken));

        // jwOpenID
        url.append("&openID=").append(encode(request.openID));

        if(request.openType == OpenLoginRequest.OPEN_TYPE_TWITTER) {
            // This is read from the static field in RequestUtils, not from the clock, so the
            // digest uses whatever timestamp that field holds when this line runs.
            long timeStamp = RequestUtils.lastTimestamp;
            Logger.logDebug("timeStamp = " + timeStamp);

            String MD5_Key = "YOUR_TWITTER_KEY_SALT";
            // The digest is chained: first md5 of openID&timeStamp&peerId, then md5 of that hex
            // plus md5 of the fixed key. For example, openID "42", timeStamp 1000 and peer id "p"
            // give md5(md5("42&1000&p") + md5(key)).
            String md5Value = MD5Sign.md5(request.openID +"&" + timeStamp + "&" + PeerIdUtil.getPeerId(AppContextHolder.getContext()));
            String md5Key = MD5Sign.md5(MD5_Key);
            md5Value = MD5Sign.md5(md5Value + md5Key);

            // twitter的loginKey
            url.append("&twitterKey=").append(md5Value);
        }

        // 加入MD5Key
        String md5Url = RequestUtils.appendSignKey(url.toString(), false);

        // twitterKey is appended before appendSignKey runs, so it is part of the string passed in
        // for signing.
        packet.url = md5Url;

        return packet;
    }

    private static String encode(String value) {
        return value == null ? null : URLEncoder.encode(value);
    }

    public Data parseResult(JSONObject j) throws JSONException {
        Gson gson = new Gson();
        // Gson creates Data through its no-arg constructor, so a reply without userInfo still
        // leaves the empty default UserInfo.
        Data result = gson.fromJson(j.toString(), Data.class);
        return result;
    }

}
