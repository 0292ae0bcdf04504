/*
 * Fetches client configuration for a logged-in session and turns the reply into one ResultData
 * holding MQTT, push, client and activity settings. createRequest casts to ConfigRequest and
 * builds a URL with no extra parameters. parseData hands the reply to parseResult, which converts
 * it with JsonUtil.
 */
package com.cynotro.rokk.protocol;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.datatype.ActivityConfig;
import com.cynotro.rokk.datatype.ClientConfigInfo;
import com.cynotro.rokk.datatype.MqttConfigInfo;
import com.cynotro.rokk.datatype.PushConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetConfig extends BaseProtocol
{
    public static class ConfigRequest extends RequestParams
    {
    }

    public static class ResultData extends BaseType
    {
        // 上层配置信息
        public ArrayList<MqttConfigInfo> mqttConfig;
        public PushConfig pushConfig;
        public ClientConfigInfo clientConfig;
        public ActivityConfig activityConfig;

        @Override
        public String toString()
        {
            // Prints only the MQTT list; String.valueOf yields the text null when the list is
            // absent, so the other settings never appear in logs.
            return String.valueOf(mqttConfig);
        }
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
        return buildRequest((ConfigRequest)params);
    }

    public RequestPacket buildRequest(ConfigRequest params)
    {
        String baseUrl = RequestUtils.getBaseUrl();
        // The login variant of the common parameters pairs with the true flag passed when signing
        // below. The request has no fields, so nothing follows these parameters in the query.
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.get());
        String url = new StringBuilder()
                .append(baseUrl)
                .append("/client/getConfig")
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
            // JsonUtil maps the full reply onto ResultData. Any failure is logged and the method
            // returns null instead of throwing.
            ResultData response = JsonUtil.fromJson(jsonData.toString(), ResultData.class);
            return response;
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        return null;
    }
}
