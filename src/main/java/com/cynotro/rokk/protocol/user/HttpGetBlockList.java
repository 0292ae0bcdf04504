/*
 * Fetches a page of the user's block list. buildRequest concatenates the common login params,
 * baseSortValue and requestCnt onto "/user/getUserBlockList" and signs the whole URL. parseResult
 * maps the reply to a list of UserInfo with an int sortValue and an isEnd flag. The sort value is
 * an int in both directions here, unlike the String sort value of the rokk list.
 */
package com.cynotro.rokk.protocol.user;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.BaseProtocol;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBlockList extends BaseProtocol {

    public static class GetBlockListParam extends RequestParams {
        public int baseSortValue;  // 用于排序的基础值
        public int requestCnt;        // 需要请求的数据个数
    }

    public static class ResultData extends BaseType {
        public ArrayList<UserInfo> userInfoList;
        public int sortValue;
        public int isEnd;             // 0代表不是到底了；1代表到底了
    }


    @Override
    public BaseType parseData(JSONObject jsonObject) throws JSONException {
        return parseResult(jsonObject);
    }

    @Override
    public RequestPacket createRequest(RequestParams param){
        return buildRequest((GetBlockListParam) param);
    }

    /**
     * For baseSortValue 0 and requestCnt 20, the URL becomes base + "/user/getUserBlockList?" +
     * common params + "&baseSortValue=0&requestCnt=20". That string is passed whole to
     * appendSignKey, and the packet has type 1 and no content.
     */
    public RequestPacket buildRequest(GetBlockListParam param) {
        String url = RequestUtils.getBaseUrl();
        String commonParamsWithLogin = RequestUtils.buildCommonParamsWithLogin(AppContextHolder.getContext());
        String baseSortValueParams = "&baseSortValue=" + param.baseSortValue;
        String requestCnt = "&requestCnt=" + param.requestCnt;

        RequestPacket httpPacket = new RequestPacket();
        httpPacket.type = 1;

        httpPacket.url = RequestUtils.appendSignKey(url + "/user/getUserBlockList?" + commonParamsWithLogin + baseSortValueParams + requestCnt, true);

        return httpPacket;
    }

    /**
     * userInfoList stays null when the reply has no such key, so callers have to handle null as
     * well as an empty list. A failed parse is logged and returns null.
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
