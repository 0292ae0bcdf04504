/*
 * Sends the logout call: the base URL plus the non-login common parameters, signed with
 * appendSignKey(…, false). parseData ignores the response and returns a new BaseType, so only
 * whether the call succeeds matters.
 */
package com.cynotro.rokk.protocol.account;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

// 退出登录
public class HttpLogoutAccount extends BaseProtocol<RequestParams, BaseType> {

    private static final String TAG = HttpLogoutAccount.class.getSimpleName();

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(RequestParams requestParams) {
        StringBuilder url = new StringBuilder();

        // 基本的url
        url.append(RequestUtils.getBaseUrl());

        url.append("/user/logoutAccount");

        url.append("?");

        // 默认的参数
        url.append(RequestUtils.buildCommonParams(AppContextHolder.getContext()));

        // requestParams is never read, so any RequestParams, even null, produces the same URL.
        String md5Url = RequestUtils.appendSignKey(url.toString(), false);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = md5Url;

        return packet;
    }

}
