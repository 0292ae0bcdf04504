/*
 * Requests the user's invite code with a signed, URL-only request to "/user/getUserInviteCode" and
 * reads the inviteCode field from the reply with Gson. The cast in createRequest requires callers
 * to pass a GetInviteCodeParam, even though that class carries no fields.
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

// 获取邀请码
public class HttpGetInviteCode extends BaseProtocol {

    public static class GetInviteCodeParam extends RequestParams {

    }

    public static class ResultData extends BaseType {
        public String inviteCode;            // 邀请码
    }


    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }

    @Override
    public RequestPacket createRequest(RequestParams param){
        return buildRequest((GetInviteCodeParam) param);
    }

    /**
     * The param contributes nothing. The URL holds only what buildCommonParamsWithLogin adds from
     * the app context before appendSignKey runs on it.
     */
    public RequestPacket buildRequest(GetInviteCodeParam param) {
        String url = RequestUtils.getBaseUrl();
        String commonParamsWithLogin = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        RequestPacket httpPacket = new RequestPacket();
        httpPacket.type = 1;

        httpPacket.url = RequestUtils.appendSignKey(url + "/user/getUserInviteCode?" + commonParamsWithLogin, true);

        return httpPacket;
    }

    /**
     * If the reply lacks inviteCode, the result is non-null with inviteCode null. Only a parse
     * failure gives a null result.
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
