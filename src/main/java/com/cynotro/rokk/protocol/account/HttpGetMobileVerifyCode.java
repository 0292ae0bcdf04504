/*
 * Asks the server to send an SMS verification code to a phone number. The class is typed as
 * BaseProtocol<VerifyCodeRequest, BaseType>, so createRequest receives the request without a cast.
 * It appends the common parameters and the encoded mobileNum to the secure API URL and signs with
 * appendSignKey(…, false). parseData ignores the reply body and always returns a fresh BaseType,
 * so callers learn only whether the call itself went through.
 */
package com.cynotro.rokk.protocol.account;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetMobileVerifyCode extends BaseProtocol<HttpGetMobileVerifyCode.VerifyCodeRequest, BaseType> {

    public static class VerifyCodeRequest extends RequestParams {
        public String mobileNum;         // 手机号码
    }

    public static class Data extends BaseType {

    }

    /**
     * These four values are the same as the first four CODE_ constants of the mobile login
     * request.
     */
    public static final int CODE_FIRST = 0;         // 重复等级为1，1min内
    public static final int CODE_SECOND = 1;        // 重复等级为2，1-3min
    public static final int CODE_THIRD = 2;         // 重复等级为3，3-5min
    public static final int CODE_FOURTH = 3;        // 重复等级大于3，5min-1天

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        // No field of j is read, so the reply content never reaches the caller.
        BaseType result = new BaseType();
        return result;
    }

    @Override
    public RequestPacket createRequest(VerifyCodeRequest request) {
        StringBuilder url = new StringBuilder();

        // 基本的url
        url.append(RequestUtils.getSecureApiUrl());

        url.append("/user/getMobileVerifyCode");

        url.append("?");

        // 默认的参数
        url.append(RequestUtils.buildCommonParams(AppContextHolder.getContext()));

        // 拼装参数
        url.append("&mobileNum=").append(request.mobileNum == null ? null : URLEncoder.encode(request.mobileNum));    // 手机号码

        // 加入MD5Key
        String md5Url = RequestUtils.appendSignKey(url.toString(), false);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = md5Url;

        return packet;
    }

}
