/*
 * Fetches the details of one push card by its identifier and maps the reply into PushCardInfo. No
 * helper sends this request, so callers create a PushCardInfoRequest, set pushCardId and pass it
 * to execute. createRequest builds the signed URL and parseData converts the reply with Gson.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.PushCardInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*  ************************************************
 *      获取推送卡片信息
 *  ************************************************
 */
public class HttpGetPushCardInfo extends BaseProtocol
{
    /**
     * 方法参数设置
     */
    public static class PushCardInfoRequest extends RequestParams
    {
        /**
         * Sent as pushCardID; a null id is appended as the text null.
         */
        public String pushCardId;
    }

    /**
     * 返回数据
     */
    public static class ResultData extends BaseType
    {
        public PushCardInfo pushCardInfo;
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
        // The class extends the raw base type, so only a PushCardInfoRequest survives this cast.
        return buildRequest((PushCardInfoRequest)params);
    }

    public RequestPacket buildRequest(PushCardInfoRequest params)
    {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(RequestUtils.getBaseUrl());
        urlBuilder.append("/client/getPushCardInfo");
        urlBuilder.append("?");
        // These are the non-login common parameters; the false signing flag below follows from
        // that.
        urlBuilder.append(RequestUtils.buildCommonParams(AppContextHolder.get()));

        urlBuilder.append("&");
        urlBuilder.append("pushCardID=").append(params.pushCardId);

        String parmeters = urlBuilder.toString();
        String url = RequestUtils.appendSignKey(parmeters, false);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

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
            // Gson fills pushCardInfo from the key of the same name; on any exception the result
            // is logged and null is returned.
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
