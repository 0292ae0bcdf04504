/*
 * Requests the logged-in user's address-book friend list and turns the JSON reply into ResultData.
 * The two BaseProtocol overrides only forward: createRequest casts the params to ContactsRequest
 * and calls buildRequest, and parseData calls parseResult. The request carries only the common
 * parameters, with nothing specific to this endpoint.
 */
package com.cynotro.rokk.protocol.contacts;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录好友列表获取
 */
public class HttpGetContactsFriendList extends BaseProtocol {

    private final static String INTERFACE = "/user/getAddressBookFriendList";

    public static class ResultData extends BaseType {
        public Map<String, String> mobileNumList;
    }

    public static class ContactsRequest extends RequestParams {
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        return  parseResult(data);
    }

    @Override
    public RequestPacket createRequest(RequestParams data) {
        // The cast throws ClassCastException if any other RequestParams subclass is passed in.
        return buildRequest((ContactsRequest) data);
    }

    public RequestPacket buildRequest(ContactsRequest data) {
        String base = RequestUtils.getBaseUrl();
        String common = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        // Signing runs last, over the finished URL, so a parameter appended after this call would
        // not be covered by appendSignKey.
        String url = RequestUtils.appendSignKey(base + INTERFACE + "?" + common, true);
        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

    public ResultData parseResult(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        try {
            // Any exception during conversion is logged and null is returned instead, so parseData
            // can hand back null.
            data = (ResultData) JsonUtil.fromJson(jsonObject.toString(), ResultData.class);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }

}
