/*
 * Answers a pending friend application. createRequest sends isAccept and friendMsgID as URL
 * parameters after the common logged-in ones and signs the result. parseData drops the reply and
 * returns an empty BaseType, so no reply data reaches the caller.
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
 * 处理好友申请
 */
public class HttpHandleApplyFriend extends BaseProtocol<HttpHandleApplyFriend.HandleApplyFriendRequest, BaseType> {

    /**
     * These status constants are not read here, and isAccept is sent as whatever int the caller
     * sets.
     */
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO= 2;
    public static final int STATUS_THREE= 3;
    public static final int STATUS_FOUR = 4;

    private final static String INTERFACE = "/friend/handleApplyFriend";

    public static class HandleApplyFriendRequest extends RequestParams {

        // 是否接受该请求
        public int isAccept;

        // 该申请请求的消息ID
        public String friendMsgID;
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        BaseType baseType = new BaseType();
        return baseType;
    }

    @Override
    public RequestPacket createRequest(HandleApplyFriendRequest request) {
        String base = RequestUtils.getBaseUrl();
        String common = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        // With isAccept 1 and friendMsgID m9 the appended text is &isAccept=1&friendMsgID=m9,
        // placed after the common string and before signing.
        String strParams = "&isAccept=" + request.isAccept;
        strParams += "&friendMsgID=" + request.friendMsgID;

        String url = RequestUtils.appendSignKey(base + INTERFACE + "?" + common + strParams, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

}
