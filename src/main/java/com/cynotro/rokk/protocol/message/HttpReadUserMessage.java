/*
 * Marks a range of user messages of one type as read. createRequest sends msgType,
 * setReadStartValue and setReadEndValue as signed URL parameters after the common logged-in ones,
 * and parseData ignores the reply. The static readUserMessage builds such a request and executes
 * it on a new instance.
 */
package com.cynotro.rokk.protocol.message;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户消息已读
 */
public class HttpReadUserMessage extends BaseProtocol<HttpReadUserMessage.ReadUserMessageRequest, BaseType> {

    /**
     * Not read here, and msgType is sent as given.
     */
    public static final int TYPE_TWO_READ = 2;
    public static final int TYPE_THREE_READ = 3;

    private final static String INTERFACE = "/message/readUserMessage";

    public static class ReadUserMessageRequest extends RequestParams {
        // 需要设置为已读状态的消息类型
        public int msgType;

        /**
         * Sent unchanged, and nothing checks that start is at or below end.
         */
        public int setReadStartValue;

        public int setReadEndValue;
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        BaseType baseType = new BaseType();
        return baseType;
    }

    @Override
    public RequestPacket createRequest(ReadUserMessageRequest request) {

        String base = RequestUtils.getBaseUrl();
        String common = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        // For msgType 3, start 0 and end 9 the suffix is
        // &msgType=3&setReadStartValue=0&setReadEndValue=9.
        String strParams = "&msgType=" + request.msgType;
        strParams += "&setReadStartValue=" + request.setReadStartValue;
        strParams += "&setReadEndValue=" + request.setReadEndValue;

        String url = RequestUtils.appendSignKey(base + INTERFACE + "?" + common + strParams, true);
        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

    /**
     * Fire and forget: it returns nothing and passes a listener whose success, business-error and
     * HTTP-error callbacks are all empty, so the outcome never reaches the caller.
     */
    public static void readUserMessage(int type,int startIndex, int endIndex){
        ReadUserMessageRequest request = new ReadUserMessageRequest();
        request.msgType = type;
        request.setReadStartValue = startIndex;
        request.setReadEndValue = endIndex;
        // A new protocol instance is made for each call, so separate calls share no instance here.
        HttpReadUserMessage h = new HttpReadUserMessage();
        h.execute(request, new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType o) {

            }

            @Override
            public void onBizError(int errorCode, String errMsg) {

            }

            @Override
            public void onHttpError(int errorCode, String errMsg) {

            }
        });
    }

}
