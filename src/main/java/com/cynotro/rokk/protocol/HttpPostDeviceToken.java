/*
 * Builds the request that posts a device push token to the server. buildRequest joins the
 * configured host with the token path and fills a JSON body with the common parameters plus
 * pushType and deviceToken from a DeviceTokenRequest. parseResponse does not read the reply and
 * returns an empty BaseType.
 */
package com.cynotro.rokk.protocol;

import com.cynotro.common.datacenter.network.BaseParam;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestInfo;
import com.cynotro.common.datacenter.network.ServerConfig;
import com.cynotro.common.log.Logger;
import com.cynotro.common.tool.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostDeviceToken extends BaseHttpProtocol<HttpPostDeviceToken.DeviceTokenRequest, BaseType>{

    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;

    @Override
    public BaseType parseResponse(JSONObject jsonObject) throws JSONException {
        return new BaseType();
    }

    @Override
    public RequestInfo buildRequest(DeviceTokenRequest requestParam) {
        RequestInfo request = new RequestInfo();
        request.method = 2;

        StringBuilder url = new StringBuilder();
        url.append(ServerConfig.getHost());
        url.append("/push/postDeviceToken");

        JSONObject jsonRequest = new JSONObject();
        try {
            // Common parameters go in first, so the puts below would replace any common key named
            // pushType or deviceToken.
            ServerConfig.addCommonParams(AppContextHolder.getContext(), jsonRequest);

            jsonRequest.put("pushType", requestParam.pushType);
            jsonRequest.put("deviceToken", requestParam.deviceToken);

            request.postBody = jsonRequest.toString();
            request.url = url.toString();
        } catch (JSONException e) {
            Logger.logException(e);
            request.url = "";
        }

        return request;
    }

    /** 请求参数 */
    public static class DeviceTokenRequest extends BaseParam {
        public int pushType;// 设备推送类型
        public String deviceToken;// 设备推送令牌
    }

    /** 返回信息 */
    public static class ResultData extends BaseType {

    }

}
