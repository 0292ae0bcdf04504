/*
 * Reports the user's location as a JSON body. The class is typed on LocationRequest, so
 * createRequest needs no cast. parseData ignores the reply and returns an empty BaseType.
 */
package com.cynotro.rokk.protocol;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.datatype.LocInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址上报接口
 */
public class LocationReportProtocol extends BaseProtocol<LocationReportProtocol.LocationRequest, BaseType>
{
    public static class LocationRequest extends RequestParams
    {
        public LocInfo locInfo = new LocInfo();
    }

    @Override
    public BaseType parseData(JSONObject json) throws JSONException
    {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(LocationRequest params)
    {
        JSONObject jsonData = new JSONObject();

        try
        {
            // The JsonUtil string is parsed back into a JSONObject so it nests under locInfo as an
            // object, not a quoted string. On a JSONException the packet is built without locInfo.
            String locString = JsonUtil.toJson(params.locInfo);
            jsonData.put("locInfo", new JSONObject(locString));
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return createPacket("/user/reportLocation", jsonData);
    }
}
