/*
 * Asks the server whether a newer app version exists and returns its version name and code,
 * message, download address, size and flags. requestUpdateVersion sends an empty
 * UpdateVersionRequest and logs only hasUpdate. createRequest builds a URL with the non-login
 * common parameters and signs it with false, and parseData maps the reply through Gson.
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

import org.json.JSONException;
import org.json.JSONObject;

/*  ************************************************
 *      检测更新
 *  ************************************************
 */
public class HttpGetUpdateVersion extends BaseProtocol
{
    private static final String TAG = HttpGetUpdateVersion.class.getSimpleName();

    public HttpGetUpdateVersion()
    {
        super();
    }

    /**
     * 参数设置
     */
    public static class UpdateVersionRequest extends RequestParams
    {
    }

    /**
     * 返回数据
     */
    public static class ResultData extends BaseType
    {
        /**
         * All fields come from reply keys of the same names. When a key is absent, Gson leaves
         * strings null, booleans false and numbers 0.
         */
        public String updateVersion;
        public String updateMsg;
        public String updateUrl;
        public boolean hasUpdate;
        public boolean isForbidden;
        public long updateSize;
        public int updateVersionCode;
    }

    public static void requestUpdateVersion() {
        HttpGetUpdateVersion protocol = new HttpGetUpdateVersion();
        // The listener only logs, so this method neither stores nor acts on the update result.
        protocol.execute(new UpdateVersionRequest(), new ResponseListener<ResultData>() {
            @Override
            public void onHttpError(int errorCode, String data) {
                Logger.logDebug("errorCode=" + errorCode + "; data=" + data);
            }

            @Override
            public void onBizError(int rtn, String data) {
                Logger.logDebug("rtn=" + rtn + "; data=" + data);
            }

            @Override
            public void onSuccess(ResultData data) {
                Logger.logDebug("data=" + data.hasUpdate);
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
    public RequestPacket createRequest(RequestParams request)
    {
        // The class extends the raw base type, so a parameter object of any other class fails this
        // cast.
        return buildRequest((UpdateVersionRequest)request);
    }

    public RequestPacket buildRequest(UpdateVersionRequest request)
    {

        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParams(AppContextHolder.get());
        String url = new StringBuilder()
                .append(baseUrl)
                .append("/client/updateVersion")
                .append("?")
                .append(commonParams).toString();

        // The false flag follows from the non-login common parameters. The request has no fields,
        // so nothing else is added to the query.
        String urlString = RequestUtils.appendSignKey(url, false);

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
            // Any exception while mapping is logged and null is returned.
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
