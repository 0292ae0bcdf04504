/*
 * Sends the device's push token and push type to the server as a JSON body through createPacket.
 * Typed generics remove the cast, and parseData ignores the reply, returning an empty BaseType.
 */
package com.cynotro.rokk.protocol;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报设备标识
 */
public class PushDeviceTokenProtocol extends BaseProtocol<PushDeviceTokenProtocol.PushDeviceTokenRequest, BaseType>
{
    /**
     * Candidate values for pushType, written into the body as given.
     */
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;

    public static class PushDeviceTokenRequest extends RequestParams
    {
        public int pushType;
        public String deviceToken;
    }

    @Override
    public BaseType parseData(JSONObject json) throws JSONException
    {
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(PushDeviceTokenRequest params)
    {
        JSONObject jsonData = new JSONObject();

        try
        {
            jsonData.put("pushType", params.pushType);
            // A null deviceToken leaves the key out of the body, because JSONObject.put removes a
            // key whose value is null.
            jsonData.put("deviceToken", params.deviceToken);
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }

        return createPacket("/push/postDeviceToken", jsonData);
    }
}
