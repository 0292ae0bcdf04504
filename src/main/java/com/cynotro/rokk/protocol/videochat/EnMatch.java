/*
 * Creates the signed /chat/enMatch request, which carries two integer choices, and maps the reply
 * to a BaseType with Gson. This class assembles the URL in a StringBuilder, but it keeps the same
 * order as the other requests: base URL, path, question mark, common logged-in parameters, the
 * extra pairs, then signing.
 */
package com.cynotro.rokk.protocol.videochat;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynotro.common.debug.Logger;

public class EnMatch extends BaseProtocol<EnMatch.EnMatchRequest, BaseType> {


    public static final int ZERO = 0;

    public static final int ONE = 1;

    public static final int ZERO_TE = 0;

    public static final int ONE_ALT = 1;

    public static final int TWO = 2;

    public static final int TWO_ALT = 2;

    public static final int THREE = 3;

    public static final int FOUR =4;

    public static final int FIVE = 5;

    public static final int SIX = 6;


    /**
     * Both fields are ints, so an unset field is sent as 0 rather than being left out of the URL.
     */
    public static class EnMatchRequest extends RequestParams {

        public int choiceGender;

        public int payType;

    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        BaseType data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), BaseType.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Null if Gson threw, because the error is only logged.
        return data;
    }

    @Override
    public RequestPacket createRequest(EnMatchRequest request) {
        StringBuilder urlBuild = new StringBuilder();
        urlBuild.append(RequestUtils.getBaseUrl());
        String urlPath = "/chat/enMatch";
        urlBuild.append(urlPath);
        urlBuild.append("?");
        urlBuild.append(RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext()));

        // Example: choiceGender 2 and payType 0 append "&choiceGender=2&payType=0" after the
        // common parameters.
        urlBuild.append("&").append("choiceGender").append("=").append(request.choiceGender);
        urlBuild.append("&").append("payType").append("=").append(request.payType);
        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        // The builder is converted and signed in one step, so anything appended to urlBuild after
        // this would not reach the packet.
        packet.url = RequestUtils.appendSignKey(urlBuild.toString(), true);
        return packet;
    }

}
