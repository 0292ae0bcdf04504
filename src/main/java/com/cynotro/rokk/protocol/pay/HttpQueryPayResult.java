/*
 * Queries the result of a Google Pay purchase. createRequest casts the generic params to
 * QueryPayParam, and buildRequest turns them into a JSON body for "/pay/queryPayResult", which
 * goes to the inherited createPacket. When the reply arrives, parseData hands it to parseResult,
 * which maps it onto ResultData through JsonUtil.
 */
package com.cynotro.rokk.protocol.pay;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.payment.GooglePayInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

// 查询GooglePay的结果
public class HttpQueryPayResult extends BaseProtocol {
    public static class QueryPayParam extends RequestParams {
        public int payType;                     // 支付方式
        public GooglePayInfo googlePayInfo;     // GooglePay支付信息
    }

    public static class ResultData extends BaseType {
        public int gold;                // Rokk(金币)数

        @Override
        public String toString() {
            return "gold=" + gold;
        }
    }

    public final static int METHOD_POST = 0x02;     // post方法

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }

    @Override
    public RequestPacket createRequest(RequestParams param){
        return buildRequest((QueryPayParam) param);
    }

    /**
     * googlePayInfo goes through JsonUtil to a string and back into a JSONObject, so it nests in
     * the body as an object rather than as a quoted string. If that re-parse throws, the exception
     * is only logged and neither field is put, yet createPacket is still called with the bare
     * object.
     */
    public RequestPacket buildRequest(QueryPayParam param) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Google Pay信息
            String googlePayInfo = JsonUtil.toJson(param.googlePayInfo);
            JSONObject jsonGooglePayInfo = new JSONObject(googlePayInfo);

            jsonObject.put("payType", param.payType);
            jsonObject.put("googlePayInfo", jsonGooglePayInfo);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return createPacket("/pay/queryPayResult", jsonObject, true);
    }

    /**
     * Any failure in JsonUtil.fromJson, including a null jsonData, is caught and logged, so
     * callers get null instead of the declared JSONException.
     */
    public ResultData parseResult(JSONObject jsonData) throws JSONException {
        ResultData resultData = null;

        try {
            resultData = (ResultData) JsonUtil.fromJson(jsonData.toString(), ResultData.class);
        }
        catch (Exception e) {
            Logger.logException(e);
        }

        return resultData;
    }
}
