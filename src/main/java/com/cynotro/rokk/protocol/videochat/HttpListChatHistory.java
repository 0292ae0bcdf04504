/*
 * Requests a page of chat history from /chat/listChatHistory and parses it into a ResultData with
 * Gson. The request sends a base sort value and a count, and the reply carries a list of ChatInfo,
 * an isEnd flag and a sortValue. Like HttpEnChat, it extends the raw BaseProtocol, so
 * createRequest casts its argument before handing off to buildListChatHistoryRequest.
 */
package com.cynotro.rokk.protocol.videochat;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.ChatInfo;
import com.cynotro.rokk.protocol.BaseProtocol;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynotro.common.debug.Logger;

public class HttpListChatHistory extends BaseProtocol {
    public static class ListChatHistoryRequest extends RequestParams {
        /**
         * A long, appended with its full decimal digits, and 0 when unset.
         */
        public long baseSortValue;

        public int requestCnt;
    }

    public static class ResultData extends BaseType {

        public List<ChatInfo> chatInfoList;

        /**
         * Kept as an int as received; Gson fills it from the JSON field of the same name.
         */
        public int isEnd;

        public long sortValue;
    }

    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        data = parseResultData(jsonObject);
        return data;
    }

    @Override
    public RequestPacket createRequest(RequestParams params) {
        // Precondition: params must be a ListChatHistoryRequest, or the cast throws.
        ListChatHistoryRequest request = (ListChatHistoryRequest) params;
        return buildListChatHistoryRequest(request);
    }

    public RequestPacket buildListChatHistoryRequest(ListChatHistoryRequest request) {
        String baseUrl = RequestUtils.getBaseUrl();
        String commonParams = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String baseSortValue = "&baseSortValue=" + request.baseSortValue;
        // Example: baseSortValue 0 and requestCnt 20 append "&baseSortValue=0&requestCnt=20".
        String requestCnt = "&requestCnt=" + request.requestCnt;

        String url = baseUrl + "/chat/listChatHistory?" + commonParams + baseSortValue + requestCnt;

        url = RequestUtils.appendSignKey(url, true);

        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        packet.url = url;

        return packet;
    }

    public ResultData parseResultData(JSONObject jsonObject) throws JSONException {
        ResultData data = null;
        try {
            Gson gson = new Gson();
            data = gson.fromJson(jsonObject.toString(), ResultData.class);
        } catch (Exception e) {
            Logger.logException(e);
            // Parse failures are logged and turned into null rather than thrown.
            return null;
        }

        return data;
    }
}
