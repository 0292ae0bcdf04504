/*
 * Sends a URL-only request (type 1) to "/user/handleUserBlock" with the common login params, the
 * action type and the target user id, all covered by appendSignKey. ResultData declares no fields,
 * so parsing keeps nothing from the reply beyond whether it succeeded.
 */
package com.cynotro.rokk.protocol.user;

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
 * Blocks or unblocks a user; type carries BLOCK_ACTION_BLOCK or BLOCK_ACTION_UNBLOCK.
 */
public class HttpGetBlockUser extends BaseProtocol {
    public static class GetBlockUserParam extends RequestParams {
        public String blockUserId;
        public int type;
    }

    public static class ResultData extends BaseType {

    }

    /**
     * These are the values for GetBlockUserParam.type. Because 0 is BLOCK_ACTION_BLOCK, a param
     * whose type is never set sends a block, not an unblock.
     */
    public static final int BLOCK_ACTION_BLOCK = 0;
    public static final int BLOCK_ACTION_UNBLOCK = 1;

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }

    @Override
    public RequestPacket createRequest(RequestParams param){
        return buildRequest((GetBlockUserParam) param);
    }

    /**
     * For unblocking user "u7", the query tail is "&type=1&blockUserID=u7". The id is appended as
     * is, so a null blockUserId appends the text "null".
     */
    public RequestPacket buildRequest(GetBlockUserParam param) {
        StringBuilder sb = new StringBuilder();
        sb.append(RequestUtils.getBaseUrl());
        sb.append("/user/handleUserBlock");
        sb.append("?");
        sb.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext()));
        sb.append("&type=").append(param.type);
        sb.append("&blockUserID=").append(param.blockUserId);

        RequestPacket httpPacket = new RequestPacket();
        httpPacket.type = 1;

        httpPacket.url = RequestUtils.appendSignKey(sb.toString(), true);

        return httpPacket;
    }

    /**
     * Gson turns any JSON object into an empty ResultData. A null jsonData throws inside the try,
     * is logged, and the method returns null.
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
