/*
 * Deletes a friend. createRequest appends the target user ID to the common logged-in parameters,
 * signs the URL and returns a packet of type 1. parseData ignores the reply body and returns a
 * fresh BaseType.
 */
package com.cynotro.rokk.protocol.friend;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除好友接口
 */
public class HttpDelFriend extends BaseProtocol<HttpDelFriend.DelFriendRequest, BaseType> {

    private final static String INTERFACE = "/friend/delFriend";

    public static class DelFriendRequest extends RequestParams {

        // 需要删除的用户ID
        public String targetUserID;
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        BaseType baseType = new BaseType();
        return baseType;
    }

    @Override
    public RequestPacket createRequest(DelFriendRequest request) {
        String base = RequestUtils.getBaseUrl();
        String common = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        // For targetUserID u1 the suffix is &targetUserID=u1, joined after the common string.
        String strParams = "&targetUserID=" + request.targetUserID;

        // Signing must follow every parameter append, since appendSignKey only sees the URL it is
        // given.
        String url = RequestUtils.appendSignKey(base + INTERFACE + "?" + common + strParams, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

}
