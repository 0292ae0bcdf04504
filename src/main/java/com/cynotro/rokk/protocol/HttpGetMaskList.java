/*
 * Fetches masks, optionally limited to a category or to popular entries, and maps the reply to
 * MaskInfo objects. requestMaskList sends default parameters and logs the result. createRequest
 * appends isHot and categoryID after the common parameters and signs the URL, and parseData
 * converts the reply with Gson.
 */
package com.cynotro.rokk.protocol;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.MaskInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*  ************************************************
 *      获取面具列表
 *  ************************************************
 */
public class HttpGetMaskList extends BaseProtocol
{
    /**
     * 方法参数设置
     */
    public static class MaskListRequest extends RequestParams
    {
        /**
         * Sent as the isHot query value; requestMaskList never changes it from the default.
         */
        public int isHot = 0; // 是否读取热门，默认0
        /**
         * Sent under the key categoryID and appended as given, so a null value becomes the text
         * null in the query.
         */
        public String categoryId;
    }

    /**
     * 返回数据
     */
    public static class ResultData extends BaseType
    {
        public List<MaskInfo> maskInfoList;
    }

    /**
     * 发送该请求
     */
    public static void requestMaskList()
    {
        HttpGetMaskList maskList = new HttpGetMaskList();

        // Both fields stay at their defaults here, so the query carries isHot=0&categoryID=null.
        MaskListRequest param = new MaskListRequest();
        maskList.execute(param, new ResponseListener<ResultData>()
        {
            @Override
            public void onBizError(int rtn, String data)
            {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data)
            {
                Logger.logDebug("data=" + data.maskInfoList);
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
        return buildRequest((MaskListRequest)params);
    }

    public RequestPacket buildRequest(MaskListRequest params)
    {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(RequestUtils.getBaseUrl());
        urlBuilder.append("/mask/listMask");
        urlBuilder.append("?");
        urlBuilder.append(RequestUtils.buildCommonParams(AppContextHolder.get()));

        urlBuilder.append("&");
        // With isHot 1 and categoryId 7, the unsigned URL ends in &isHot=1&categoryID=7.
        urlBuilder.append("isHot=").append(params.isHot);

        urlBuilder.append("&");
        urlBuilder.append("categoryID=").append(params.categoryId);

        String parmeters = urlBuilder.toString();
        // The false flag matches the non-login common parameters appended above.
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
            // Gson maps the whole reply; a missing maskInfoList key leaves the list null.
            ResultData response = gson.fromJson(jsonData.toString(), ResultData.class);
            return response;
        }
        catch (Exception e)
        {
            // Any exception is logged and the method falls through to return null.
            Logger.logException(e);
        }

        return null;
    }
}
