/*
 * Reports a measured transfer speed for a target. The size and elapsed time are scaled and sent as
 * query parameters on a login-scoped, signed URL. The class is typed on NetworkSpeedRequest, so
 * createRequest needs no cast, and parseData ignores the reply.
 */
package com.cynotro.rokk.protocol;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.tool.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/*  ************************************************
 *      网络速率上报
 *  ************************************************
 */
public class NetworkSpeedReport extends BaseProtocol<NetworkSpeedReport.NetworkSpeedRequest, BaseType>
{
    /**
     * Values for the type field, sent unchanged in the query.
     */
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    /**
     * 方法参数设置
     */
    public static class NetworkSpeedRequest extends RequestParams
    {
        public String targetId;
        public int type;
        public long size;
        public float second;
    }

    /**
     * 发送该请求
     */
    public static void reportNetworkSpeed(String targetId, int type, long totalSize, long totalTime)
    {

        NetworkSpeedReport report = new NetworkSpeedReport();

        NetworkSpeedRequest param = new NetworkSpeedRequest();

        param.targetId = targetId;
        param.type = type;
        // Integer division by 1024 truncates: 5000 gives 4, and anything under 1024 gives 0.
        param.size = totalSize / 1024;
        // Float division by 1000 keeps fractions: 2500 gives 2.5, which the URL shows as
        // second=2.5.
        param.second = (float) totalTime / (float) 1000;

        // All three callbacks are empty, so the outcome is not reported back to the caller.
        report.execute(param, new ResponseListener<BaseType>()
        {
            @Override
            public void onBizError(int rtn, String data)
            {

            }

            @Override
            public void onSuccess(BaseType data)
            {

            }

            @Override
            public void onHttpError(int errorCode, String data)
            {

            }
        });

    }


    @Override
    public BaseType parseData(JSONObject json) throws JSONException
    {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(NetworkSpeedRequest params)
    {
        StringBuilder url = new StringBuilder();
        url.append(RequestUtils.getBaseUrl());
        url.append("/user/networkSpeedStatistics");
        url.append("?");
        url.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.get()));
        url.append("&");
        url.append("targetID=").append(params.targetId);
        url.append("&");
        url.append("type=").append(params.type);
        url.append("&");
        url.append("size=").append(params.size);
        url.append("&");
        url.append("second=").append(params.second);
        String parmeters = url.toString();
        // The true flag matches the login variant of the common parameters used above.
        String urlString = RequestUtils.appendSignKey(parmeters, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = urlString;
        return packet;
    }
}
