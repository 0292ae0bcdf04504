/*
 * Sends a friend application to another user and reads back the isFriend flag. createRequest casts
 * to ApplyFriendRequest and calls buildRequest, which appends targetUserID and sourceType to the
 * common parameters and signs the whole URL. parseData forwards to parseResult, which maps the
 * reply onto ResultData.
 */
package com.cynotro.rokk.protocol.friend;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请好友接口
 */
public class HttpApplyFriend extends BaseProtocol {

    /**
     * None of these constants is read in this class, and sourceType is sent as whatever int the
     * caller sets.
     */
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;

    private final static String INTERFACE = "/friend/applyFriend";

    public static class ApplyFriendRequest extends RequestParams {

        // 需要申请的用户ID
        public String targetUserID;

        // 来源类型
        public int sourceType;
    }

    public static class ResultData extends BaseType {

        public int isFriend;
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        return parseResult(data);
    }

    @Override
    public RequestPacket createRequest(RequestParams data) {
        // Throws ClassCastException if the params are not an ApplyFriendRequest.
        return buildRequest((ApplyFriendRequest) data);
    }

    public RequestPacket buildRequest(ApplyFriendRequest data) {
        String base = RequestUtils.getBaseUrl();
        String common = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());

        // 构造协议参数
        String strParams = "&targetUserID=" + data.targetUserID;
        // Each pair starts with & because it follows the common string after the ?. For
        // targetUserID u1 and sourceType 2 this gives &targetUserID=u1&sourceType=2.
        strParams += "&sourceType=" + data.sourceType;

        // The sign key covers base, path, common and endpoint parameters together, so all of them
        // must be in place first.
        String url = RequestUtils.appendSignKey(base + INTERFACE + "?" + common + strParams, true);
        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

    public ResultData parseResult(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        try {
            // On any conversion exception the error is logged and null is returned.
            data = (ResultData) JsonUtil.fromJson(jsonObject.toString(), ResultData.class);

        } catch (Exception e) {
            Logger.logException(e);
        }

        return data;
    }

}
