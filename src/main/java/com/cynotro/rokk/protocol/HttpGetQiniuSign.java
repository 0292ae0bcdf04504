/*
 * Requests an upload signature from the server: a token, a key and a domain. createRequest casts
 * to QiniuSignRequest and builds a login-scoped URL carrying the type field. parseData turns the
 * reply into ResultData through Gson.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/*  ************************************************
 *      获取七牛签名
 *  ************************************************
 */
public class HttpGetQiniuSign extends BaseProtocol
{
    /**
     * 参数设置
     */
    public static class QiniuSignRequest extends RequestParams
    {
        /**
         * Sent unchanged as the type query parameter; its value is not checked here.
         */
        public int type;
    }

    /**
     * 返回数据
     */
    public static class ResultData extends BaseType
    {
        /**
         * The three fields are filled from reply keys of the same names, and any missing one is
         * left null.
         */
        public String token;
        public String key;
        public String domain;
    }

    @Override
    public BaseType parseData(JSONObject jsonData) throws JSONException
    {
        return parseResult(jsonData);
    }


    @Override
    public RequestPacket createRequest(RequestParams params)
    {
        return buildRequest((QiniuSignRequest)params);
    }

    public RequestPacket buildRequest(QiniuSignRequest params)
    {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(RequestUtils.getBaseUrl());
        urlBuilder.append("/resource/getQiniuSign");
        urlBuilder.append("?");
        // The login variant of the common parameters is matched by signing with true below.
        urlBuilder.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.get()));
        urlBuilder.append("&");
        urlBuilder.append("type=").append(params.type);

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
        try
        {
            Gson gson = new Gson();
            // Gson reads the full reply; any exception is logged and null is returned.
            ResultData response = gson.fromJson(jsonData.toString(), ResultData.class);
            return response;
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        return null;
    }
}
