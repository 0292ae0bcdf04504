/*
 * Requests storage access credentials, an access key, a secret key and a region, for a logged-in
 * session. It is the only request class here with no parameter type: createRequest ignores its
 * argument and always builds the same signed URL. parseData converts the reply through Gson.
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
 *      获取Amazon S3 签名
 *  ************************************************
 */
public class HttpGetS3Sign extends BaseProtocol
{
    /**
     * 返回数据
     */
    public static class ResultData extends BaseType
    {
        /**
         * Gson fills each field from the reply key spelled exactly like the field.
         */
        public String asscessKey;
        public String secretKey;
        public String region;
    }

    @Override
    public BaseType parseData(JSONObject jsonData) throws JSONException
    {
        return parseResult(jsonData);
    }

    @Override
    public RequestPacket createRequest(RequestParams params)
    {
        // The params argument is never read, so any RequestParams, or null, yields the same
        // packet.
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.get());
        String url = new StringBuilder()
                .append(baseUrl)
                .append("/resource/getS3Sign")
                .append("?")
                .append(commonParams).toString();

        String urlString = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = urlString;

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
            // On any exception the reply is logged and null is returned.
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
