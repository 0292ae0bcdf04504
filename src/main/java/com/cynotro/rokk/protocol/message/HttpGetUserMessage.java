/*
 * Fetches one page of user messages of a given type. buildRequest appends msgType, baseSortValue
 * and requestCnt to the common logged-in parameters and signs the URL. parseResult maps the reply
 * with Gson onto ResultData, which carries the message list, sortValue, isEnd and a read range.
 * createRequest and parseData only cast and forward.
 */
package com.cynotro.rokk.protocol.message;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.UserMsgInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户消息获取
 */
public class HttpGetUserMessage extends BaseProtocol {

    /**
     * Not read in this class, and msgType is sent unchecked.
     */
    public final static int TYPE_TWO_MSG = 2;

    public final static int TYPE_THREE_MSG = 3;

    private final static String INTERFACE = "/message/getUserMessage";

    /**
     * setReadStartValue and setReadEndValue have the same names and int type as the fields of
     * HttpReadUserMessage.ReadUserMessageRequest, so a reply's range can be copied straight into
     * that request.
     */
    public static class ResultData extends BaseType {
        public ArrayList<UserMsgInfo> msgInfoList;
        public long sortValue;
        public int isEnd;

        //本次请求起始数据
        public int setReadStartValue;
        //本次请求结束数据
        public int setReadEndValue;
    }

    public static class UserMessageRequest extends RequestParams {
        // 消息类型
        public int msgType;
        // 需要分页获取的起始点
        public long baseSortValue;
        // 需要获取多少个数据
        public int requestCnt;
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        return parseResult(data);
    }

    @Override
    public RequestPacket createRequest(RequestParams data) {
        return buildRequest((UserMessageRequest) data);
    }

    public RequestPacket buildRequest(UserMessageRequest data) {

        String base = RequestUtils.getBaseUrl();
        String common = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        // For msgType 2, baseSortValue 0 and requestCnt 20 the suffix is
        // &msgType=2&baseSortValue=0&requestCnt=20.
        String strParams = "&msgType=" + data.msgType;
        strParams += "&baseSortValue=" + data.baseSortValue;
        strParams += "&requestCnt=" + data.requestCnt;

        String url = RequestUtils.appendSignKey(base + INTERFACE + "?" + common + strParams, true);
        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

    public ResultData parseResult(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        try {
            Gson gson = new Gson();
            // Missing reply fields stay at Java defaults. On a parse exception the error is logged
            // and null is returned.
            data = gson.fromJson(jsonObject.toString(), ResultData.class);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }

}
