/*
 * Sends order details to the payment server and gets back a ticket id and product id. buildRequest
 * assembles a JSON body on the secure API URL plus "/pay/getPayInfo", and parseResult maps the
 * reply onto ResultData with Gson. createRequest and parseData are the base-class entry points;
 * they cast to SendOrderParam and delegate to those two methods.
 */
package com.cynotro.rokk.protocol.pay;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.payment.GooglePayInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

// 把订单信息发送到支付服务器，同时生成一个流水号。
public class HttpSendOrderInfo extends BaseProtocol {
    public static class SendOrderParam extends RequestParams {
        public int payType;                     // 支付方式
        public GooglePayInfo googlePayInfo;     // GooglePay支付信息
        public String tradeId;                    // 交易Id
    }

    public static class ResultData extends BaseType {
        public String ticketId;         // 交易流水号
        public String productId;        // 商品Id
    }

    public static final int TRADE_STATUS_1 = 1;
    public static final int TRADE_STATUS_2 = 2;
    public static final int TRADE_STATUS_3 = 3;
    public static final int TRADE_STATUS_4 = 4;
    public static final int TRADE_STATUS_5 = 5;
    public static final int TRADE_STATUS_6 = 6;
    public static final int TRADE_STATUS_7 = 7;

    public static final int PAY_TYPE_1 = 1;
    public static final int PAY_TYPE_2 = 2;

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }

    @Override
    public RequestPacket createRequest(RequestParams param){
        return buildRequest((SendOrderParam) param);
    }

    /**
     * Common params are put first, then googlePayInfo, payType and tradeID. If googlePayInfo is
     * null, Gson renders it as "null" and new JSONObject rejects that with a JSONException. The
     * packet then comes back with url "" and no content, and the exception is not logged here.
     */
    public RequestPacket buildRequest(SendOrderParam param) {
        RequestPacket httpPacket = new RequestPacket();
        httpPacket.type = 2;

        StringBuilder sb = new StringBuilder().append(RequestUtils.getSecureApiUrl());
        sb.append("/pay/getPayInfo");


        JSONObject jsonObject = new JSONObject();

        try {
            // 通用信息
            RequestUtils.putCommonParams(AppContextHolder.getContext(), jsonObject);

            // GooglePay信息
            Gson gson = new Gson();
            String googlePayInfo = gson.toJson(param.googlePayInfo);
            JSONObject jsonGooglePayInfo = new JSONObject(googlePayInfo);

            jsonObject.put("googlePayInfo", jsonGooglePayInfo);
            jsonObject.put("payType", param.payType);
            // The JSON key is spelled "tradeID", with a capital D, while the field is tradeId.
            jsonObject.put("tradeID", param.tradeId);

            httpPacket.content = jsonObject.toString();
            httpPacket.url = sb.toString();
        } catch (JSONException e) {
            httpPacket.url = "";
        }

        return httpPacket;
    }

    /**
     * Gson matches JSON keys to the field names ticketId and productId, and a key missing from the
     * reply leaves that field null. Any parse failure is logged and turns into a null result.
     */
    public ResultData parseResult(JSONObject jsonData) throws JSONException {
        ResultData resultData = null;

        try {
            Gson gson = new Gson();
            resultData = gson.fromJson(jsonData.toString(), ResultData.class);
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        return resultData;
    }
}
