/*
 * Fetches an access token from a caller-supplied URL and hands the parsed result back on the UI
 * thread. requestToken builds the request, queues it on the shared HttpRequestManager, and on a
 * reply parses the body with parseToken. notifyResult then posts either onSuccess or onFailure to
 * BaseActivity's UI handler. A result counts as success only with HTTP 200 and a non-null
 * access_token, and network failures report -1.
 */
package com.cynotro.rokk.protocol.account;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.HttpRequestManager;
import com.cynotro.common.datacenter.network.RequestData;
import com.cynotro.common.log.DebugLog;
import com.cynotro.rokk.frame.BaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsGetToken {

    public static class ResponseResult extends BaseType {
        public String access_token;       //接口调用凭证
        public String expires_in;         //access_token接口调用凭证超时时间
        public String refresh_token;      //用户刷新Access_token
        public String openid;             //授权用户唯一标识
        public String scope;              //用户授权的作用域
    }

    /**
     * Both methods are invoked on the UI thread through notifyResult. onFailure receives the HTTP
     * code, or -1 when the request never got a response.
     */
    public static interface TokenCallback {
        public void onSuccess(ResponseResult result);
        public void onFailure(int responseCode);
    }

    public RequestData buildRequest(String url) {
        RequestData requestData = new RequestData();
        requestData.method = 1;
        requestData.url = url;
        return requestData;
    }

    /**
     * Does nothing if callback is null. The success check runs inside the posted Runnable, so for
     * example code 200 with a null result still goes to onFailure(200).
     */
    private void notifyResult(final int responseCode, final ResponseResult result, final TokenCallback callback) {
        if (callback != null) {
            BaseActivity.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (responseCode == 200 && result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(responseCode);
                    }
                }
            });
        }
    }

    public void requestToken(String url, final TokenCallback callback) {
        RequestData requestData = buildRequest(url);
        HttpRequestManager.getInstance().enqueue(requestData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logException(e);

                notifyResult(-1, null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is kept in a string for both the
                // length log and parsing.
                String responseContent = response.body().string();
                DebugLog.log("url=" + call.request().url().host() + call.request().url().encodedPath() + " \n code: " + response.code());
                // the body carries the tokens, so only its size is logged
                DebugLog.log("responseContent length=" + responseContent.length() + "  url=" + call.request().url().host() + call.request().url().encodedPath());

                if (callback != null) {
                    ResponseResult result = parseToken(responseContent);
                    // parseToken never returns null, so a missing access_token is what marks
                    // failure here. If access_token is present but a later key is missing, this
                    // still reports success with those later fields null.
                    if (result.access_token == null) {
                        result = null;
                    }
                    notifyResult(response.code(), result, callback);
                }
            }
        });
    }

    /**
     * 解析获取access_token返回的json格式数据
     */
    public ResponseResult parseToken(String response) {

        // Keys are read in a fixed order and getString throws on the first missing one, so every
        // field after it stays null. An unparsable body yields an object with all fields null.
        ResponseResult tokenResponse = new ResponseResult();
        try {
            JSONObject jsonObject = new JSONObject(response);

            tokenResponse.access_token = jsonObject.getString("access_token");
            tokenResponse.openid = jsonObject.getString("openid");
            tokenResponse.expires_in = jsonObject.getString("expires_in");
            tokenResponse.refresh_token = jsonObject.getString("refresh_token");
            tokenResponse.scope = jsonObject.getString("scope");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return tokenResponse;
    }
}
