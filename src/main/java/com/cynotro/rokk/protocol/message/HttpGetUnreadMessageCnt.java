/*
 * Asks for the unread message count of one message type. buildRequest signs a URL carrying
 * msgType, but it returns null instead of a packet when the signed URL lacks the text userID.
 * parseResult maps the reply with Gson onto ResultData.messageCnt and returns null if conversion
 * fails.
 */
package com.cynotro.rokk.protocol.message;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未读用户消息获取
 */
public class HttpGetUnreadMessageCnt extends BaseProtocol {

    /**
     * Neither constant is read in this class, and msgType is sent exactly as set.
     */
    public final static int TYPE_TWO_CNT = 2;

    public final static int LIMIT_100 = 100;

    private final static String INTERFACE = "/message/getMessageUnReadCnt";

    public static class ResultData extends BaseType {

        //未读消息数
        public int messageCnt;

    }

    public static class UnreadMessageCntRequest extends RequestParams {
        // 消息类型
        public int msgType;
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        return parseResult(data);
    }

    @Override
    public RequestPacket createRequest(RequestParams data) {
        return buildRequest((UnreadMessageCntRequest) data);
    }

    public RequestPacket buildRequest(UnreadMessageCntRequest data) {

        String base = RequestUtils.getBaseUrl();
        String common = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        String strParams = "&msgType=" + data.msgType;

        String url = RequestUtils.appendSignKey(base + INTERFACE + "?" + common + strParams, true);
        // Starts as null so the early return below hands back no packet, which means callers of
        // createRequest must accept null.
        RequestPacket packet = null;
        // 未登录时不发请求
        if (url.contains("userID") == false) {
            return packet;
        }
        packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;


        return packet;
    }

    public ResultData parseResult(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), ResultData.class);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }

}
