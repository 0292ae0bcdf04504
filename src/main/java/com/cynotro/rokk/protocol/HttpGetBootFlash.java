/*
 * Requests boot-flash information for the device's screen size and maps the JSON reply onto
 * BootFlashInfo. requestBootFlash fills a BootFlashRequest from the current screen height and
 * width and runs execute with a listener that only logs. The overrides createRequest and parseData
 * supply the signed URL packet and the parsed result, the latter converted with Gson.
 */
package com.cynotro.rokk.protocol;

import android.content.Context;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.rokk.datatype.BootFlashInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*  ************************************************
 *      获取闪屏
 *  ************************************************
 */
public class HttpGetBootFlash extends BaseProtocol
{
    /**
     * 方法参数设置
     */
    public static class BootFlashRequest extends RequestParams
    {
        /**
         * Both sizes come from ScreenUtils in requestBootFlash and are sent as the screenWidth and
         * screenHeight query parameters.
         */
        public int screenWidth;
        public int screenHeight;
    }

    /**
     * 返回数据
     */
    public static class ResultData extends BaseType
    {
        public BootFlashInfo bootFlashInfo;
    }

    /**
     * 发送该请求
     */
    public static void requestBootFlash(Context context)
    {
        HttpGetBootFlash getBootFlash = new HttpGetBootFlash();

        BootFlashRequest param = new BootFlashRequest();
        param.screenHeight = ScreenUtils.getScreenHeight(context);
        param.screenWidth = ScreenUtils.getScreenWidth(context);
        // All three callbacks only write debug logs. Nothing is stored or returned to the caller,
        // who gets no result from this method.
        getBootFlash.execute(param, new ResponseListener<ResultData>()
        {
            @Override
            public void onBizError(int rtn, String data)
            {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data)
            {
                Logger.logDebug("data=" + data.bootFlashInfo);
            }

            @Override
            public void onHttpError(int errorCode, String data)
            {
                Logger.logDebug("errorCode=" + errorCode + "; data=" + data);
            }
        });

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
        // The class extends the raw base type, so a parameter object other than BootFlashRequest
        // fails this cast.
        return buildRequest((BootFlashRequest)params);
    }

    public RequestPacket buildRequest(BootFlashRequest params)
    {
        StringBuilder url = new StringBuilder();
        url.append(RequestUtils.getBaseUrl());
        url.append("/client/getBootFlash");
        url.append("?");
        // Uses the common parameters without login, paired with the false flag when signing. For a
        // 1080 by 1920 screen the unsigned URL ends in &screenWidth=1080&screenHeight=1920.
        url.append(RequestUtils.buildCommonParams(AppContextHolder.get()));
        url.append("&screenWidth=").append(params.screenWidth);
        url.append("&screenHeight=").append(params.screenHeight);
        String parmeters = url.toString();
        String urlString = RequestUtils.appendSignKey(parmeters, false);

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
            // Gson fills ResultData from the whole reply, so the data must sit under a
            // bootFlashInfo key; a missing key leaves the field null.
            ResultData response = gson.fromJson(jsonData.toString(), ResultData.class);
            return response;
        }
        catch (Exception e)
        {
            // Any exception, not only JSONException, is logged here and becomes a null result
            // instead of propagating.
            Logger.logException(e);
        }

        return null;
    }
}
