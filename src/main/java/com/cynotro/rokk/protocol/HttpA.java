/*
 * A request class with no payload fields. createRequest casts the parameters and passes them to
 * buildRequest, which assembles a signed URL into a packet. parseData hands the reply JSON to
 * parseResult.
 */
package com.cynotro.rokk.protocol;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/*  ************************************************
 *      A
 *  ************************************************
 */
public class HttpA extends BaseProtocol
{
    /**
     * 参数设置
     */
    public static class GenericRequest extends RequestParams
    {
    }

    /**
     * 返回数据
     */
    public static class ResultData extends BaseType
    {
    }

    /**
     * 解析数据
     */
    @Override
    public BaseType parseData(JSONObject jsonData) throws JSONException
    {
        return parseResult(jsonData);
    }


    /**
     * 数据打包
     */
    @Override
    public RequestPacket createRequest(RequestParams params)
    {
        // The class extends the raw BaseProtocol, so this override accepts any RequestParams.
        // Passing anything other than a GenericRequest throws ClassCastException here.
        return buildRequest((GenericRequest)params);
    }

    public RequestPacket buildRequest(GenericRequest params)
    {
        // The URL is the base address, the path, '?', the logged-in common parameters, '&', then
        // one query key with an empty value. It is signed afterwards with the flag set to true,
        // which matches the login variant of the common parameters.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(RequestUtils.getBaseUrl());
        urlBuilder.append("/xxx/xxx");
        urlBuilder.append("?");
        urlBuilder.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.get()));
        urlBuilder.append("&");
        urlBuilder.append("xxx=").append("");

        String url = urlBuilder.toString();

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = RequestUtils.appendSignKey(url, true);

        return packet;
    }


    /**
     * 解析数据
     */
    public ResultData parseResult(JSONObject jsonData) throws JSONException
    {
        return null;
    }
}
