/*
 * Sends a message to another user. The static sendUserMessage fills a SendUserMessageRequest and
 * executes it on a new instance with the caller's listener. createRequest puts msgType, msgBody
 * and toUserID into a JSON object for BaseProtocol's createPacket, and parseData returns an empty
 * BaseType whatever the reply holds.
 */
package com.cynotro.rokk.protocol.message;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给用户发送消息
 */
public class HttpSendUserMessage extends BaseProtocol<HttpSendUserMessage.SendUserMessageRequest, BaseType> {

    /**
     * None of these is read here, and msgType goes into the JSON as given.
     */
    public final static int TYPE_ONE_SEND = 1;
    public final static int TYPE_TWO_SEND = 2;

    public final static int TYPE_THREE_SEND = 3;
    public final static int TYPE_FOUR_SEND= 4;

    private final static String INTERFACE = "/message/sendUserMessage";

    public static class SendUserMessageRequest extends RequestParams {

        // 消息类型
        public int msgType;

        /**
         * Stored into the JSON as the object itself. With org.json a null value removes the key,
         * so a null body or toUserID is left out of the payload.
         */
        public Object msgBody;

        public String toUserID;
    }

    public static void sendUserMessage(int type,String toUserID,Object msgBody,ResponseListener<BaseType> listener){
        SendUserMessageRequest request = new SendUserMessageRequest();
        request.msgType = type;
        request.msgBody = msgBody;
        request.toUserID = toUserID;
        new HttpSendUserMessage().execute(request, listener);
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        BaseType baseType = new BaseType();
        return baseType;
    }

    @Override
    public RequestPacket createRequest(SendUserMessageRequest request) {
        JSONObject data = new JSONObject();
        try {
            data.put("msgType", request.msgType);
            data.put("msgBody", request.msgBody);
            data.put("toUserID",request.toUserID);
        } catch (JSONException e) {
            // A failed put is logged, and the packet is still created from the fields added before
            // it.
            Logger.logException(e);
        }

        return createPacket(INTERFACE, data);
    }

}
