/*
 * Sends a partial profile update as a JSON body, not as a query string. createRequest puts the
 * common parameters into a JSONObject, adds each optional field only when it holds a value, and
 * stores the body in packet.content with the plain URL. The sex field is governed by the instance
 * flag sexModified, which the caller must set on this protocol object before calling
 * createRequest. parseData ignores the reply.
 */
package com.cynotro.rokk.protocol.account;

import android.text.TextUtils;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

// 更新
public class HttpModifyAccount extends BaseProtocol<HttpModifyAccount.ModifyAccountRequest, BaseType> {

    public static class ModifyAccountRequest extends RequestParams {
        public String nickname;                   // 昵称（选填）
        public int sex;                           // 性别（选填，1：男；2：女）
        public String headUrl;                    // 头像（选填）
        public String signature;                  // 签名（选填）
        public int birthday;                      // 生日（选填，unix timestamp）
        public String videoCardUrl;               // 喵星卡主图内容（选填）
    }

    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    /**
     * Needed because sex is an int that defaults to 0, so the field alone cannot show whether it
     * was set; while this is false, sex is never sent, even if it holds SEX_MALE or SEX_FEMALE.
     */
    public boolean sexModified = false;

    @Override
    public BaseType parseData(JSONObject j) throws JSONException {
        BaseType result = new BaseType();
        return result;
    }

    @Override
    public RequestPacket createRequest(ModifyAccountRequest modifyAccountRequest) {
        RequestPacket packet = new RequestPacket();
        // Unlike the query-string requests, this one makes no appendSignKey call on its URL.
        packet.type = RequestPacket.TYPE_SIGNED;

        StringBuilder url = new StringBuilder();
        url.append(RequestUtils.getBaseUrl())
                .append("/user/modifyAccount");

        JSONObject content = new JSONObject();

        try {

            RequestUtils.putCommonParams(AppContextHolder.getContext(), content);

            // TextUtils.isEmpty skips both null and "", so an empty string cannot clear a field;
            // for example nickname "Ann", headUrl "" and birthday 0 give a body with the common
            // parameters plus only nickname.
            if(!TextUtils.isEmpty(modifyAccountRequest.nickname)) {
                content.put("nickname", modifyAccountRequest.nickname);
            }

            if(!TextUtils.isEmpty(modifyAccountRequest.headUrl)) {
                content.put("headUrl", modifyAccountRequest.headUrl);
            }

            if(!TextUtils.isEmpty(modifyAccountRequest.signature)) {
                content.put("signature", modifyAccountRequest.signature);
            }

            // A zero or negative timestamp counts as unset and is left out.
            if(modifyAccountRequest.birthday > 0) {
                content.put("birthday", modifyAccountRequest.birthday);
            }

            if(!TextUtils.isEmpty(modifyAccountRequest.videoCardUrl)) {
                content.put("videoCardUrl", modifyAccountRequest.videoCardUrl);
            }

            if(sexModified) {
                content.put("sex", modifyAccountRequest.sex);
            }

            packet.content = content.toString();
            packet.url = url.toString();

        } catch (JSONException e) {

            // If a put fails, the URL is blanked and packet.content is left unset.
            packet.url = "";

        }

        return packet;
    }

}
