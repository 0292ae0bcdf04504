/*
 * Builds the GET request for the collect call: the base URL, the logged-in common parameters, then
 * the track id and type as query values, with the signature added last. The response body is not
 * read, so success only means the request came back without an error.
 */
package com.cynotro.rokk.protocol;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a track to the user's music collection (type 0) or removes it (type 1) with a signed GET.
 */
public class CollectMusicProtocol extends BaseProtocol<CollectMusicProtocol.Request, BaseType> {

    public static class Request extends RequestParams {
        public String musicId;
        public int type;       // 0 收藏, 1 取消收藏
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        // The response content is not used.
        return new BaseType();
    }

    @Override
    public RequestPacket createRequest(Request request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        // The track id and type follow the common parameters; a null musicId is joined in as the
        // text null.
        String url = baseUrl + "/media/collectMusic?" + commonParams
                + "&musicID=" + request.musicId + "&type=" + request.type;

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        // The full URL is signed after both query values are already in it.
        packet.url = RequestUtils.appendSignKey(url, true);

        return packet;
    }
}
