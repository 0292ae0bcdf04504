/*
 * Uploads phone numbers from the address book. createRequest copies type and mobileNumStr into a
 * JSON object and passes it, with the endpoint path, to BaseProtocol's createPacket instead of
 * building a signed URL by hand. parseData discards the reply and returns an empty BaseType.
 */
package com.cynotro.rokk.protocol.contacts;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录上传
 */
public class HttpUploadAddressBook extends BaseProtocol<HttpUploadAddressBook.UploadAddressBookRequest, BaseType> {

    /**
     * Values meant for UploadAddressBookRequest.type, but createRequest sends whatever int is set
     * without checking it against these.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    private final static String INTERFACE = "/user/uploadAddressBook";

    public static class UploadAddressBookRequest extends RequestParams {

        public int type;

        public String mobileNumStr;
    }

    @Override
    public BaseType parseData(JSONObject data) throws JSONException {
        BaseType baseType = new BaseType();
        return baseType;
    }

    @Override
    public RequestPacket createRequest(UploadAddressBookRequest request) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", request.type);
            data.put("mobileNumStr", request.mobileNumStr);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return createPacket(INTERFACE, data);
    }

}
