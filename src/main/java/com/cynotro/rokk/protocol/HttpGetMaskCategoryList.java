/*
 * Fetches the list of mask categories. requestCategoryList sends an empty MaskCategoryListRequest
 * and logs the outcome. createRequest turns it into a signed URL carrying only the common
 * parameters, and parseData maps the reply with Gson into a list of MaskCategoryInfo.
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
import com.cynotro.rokk.datatype.MaskCategoryInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*  ************************************************
 *      获取面具分类列表
 *  ************************************************
 */
public class HttpGetMaskCategoryList extends BaseProtocol
{
    /**
     * 方法参数设置
     */
    public static class MaskCategoryListRequest extends RequestParams
    {
    }

    /**
     * 返回数据
     */
    public static class ResultData extends BaseType
    {
        /**
         * Filled by Gson from a categoryInfoList key in the reply; it stays null when that key is
         * missing.
         */
        public List<MaskCategoryInfo> categoryInfoList;
    }

    /**
     * 发送该请求
     */
    public static void requestCategoryList()
    {
        HttpGetMaskCategoryList maskCategoryList = new HttpGetMaskCategoryList();

        MaskCategoryListRequest param = new MaskCategoryListRequest();
        // The callbacks only log. This method keeps the category list nowhere and returns nothing
        // to its caller.
        maskCategoryList.execute(param, new ResponseListener<ResultData>()
        {
            @Override
            public void onBizError(int rtn, String data)
            {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data)
            {
                Logger.logDebug("data=" + data.categoryInfoList);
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
        // The class extends the raw base type, so a parameter object of any other class fails this
        // cast with ClassCastException.
        return buildRequest((MaskCategoryListRequest)params);
    }

    public RequestPacket buildRequest(MaskCategoryListRequest params)
    {
        StringBuilder url = new StringBuilder();
        String baseUrl = RequestUtils.getBaseUrl();
        // These are the common parameters without login, so signing below passes false. The
        // request has no fields of its own, so nothing follows the common parameters in the query.
        String commonParams = RequestUtils.buildCommonParams(AppContextHolder.get());

        url.append(baseUrl);
        url.append("/mask/listMaskCategory");
        url.append("?");
        url.append(commonParams);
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
            // Gson reads the whole reply into ResultData by field name.
            ResultData response = gson.fromJson(jsonData.toString(), ResultData.class);
            return response;
        }
        catch (Exception e)
        {
            // Any exception is logged and null is returned instead, so parseData can yield null.
            Logger.logException(e);
        }

        return null;
    }
}
