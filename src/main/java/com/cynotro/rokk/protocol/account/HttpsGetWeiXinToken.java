/*
 * Fetches a WeChat OAuth access token from a URL the caller supplies and reports the outcome on
 * the main thread. requestAccessToken wraps the URL in a RequestPacket and enqueues it on the
 * shared HttpClient. The OkHttp callback reads the body, parses it with parseAccessToken and
 * passes the HTTP code and result to notifyResult. notifyResult posts to BaseActivity's UI
 * handler; it calls onSuccess only for code 200 with a non-null result, and onFailure with the
 * code otherwise.
 */
package com.cynotro.rokk.protocol.account;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.HttpClient;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.frame.BaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsGetWeiXinToken {

    public static class ResponseResult extends BaseType {
        public String access_token;
        public String expires_in;
        public String refresh_token;
        public String openid;
        public String scope;
    }

    public interface WeiXinTokenCallback {
        void onFailure(int code);
        void onSuccess(ResponseResult result);
    }

    // 在主线程回调结果
    private void notifyResult(final int code, final ResponseResult result, final WeiXinTokenCallback callback) {
        // With a null callback, nothing is posted to the UI handler.
        if(null != callback) {
            BaseActivity.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Example: a 200 reply missing openid arrives here with a null result and goes
                    // to onFailure(200).
                    if (code == 200 && result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(code);
                    }
                }
            });
        }
    }

    public RequestPacket buildRequest(String url) {
        RequestPacket packet = new RequestPacket();
        packet.type = 1;
        // The URL is used as given: no common parameters or sign key are added, unlike in the
        // protocol classes.
        packet.url = url;

        return packet;
    }

    public void requestAccessToken(String url, final WeiXinTokenCallback callback) {
        RequestPacket packet = buildRequest(url);

        HttpClient.getInstance()
                .enqueue(packet, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.logException(e);
                        // A network failure has no HTTP code, so -1 is reported to onFailure.
                        notifyResult(-1, null, callback);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body at once, and this happens even when
                        // callback is null.
                        String responseContent = response.body().string();
                        Logger.logDebug("url=" + call.request().url().encodedPath() + " \n code: " + response.code());
                        Logger.logDebug("responseContent length=" + responseContent.length() + "  url=" + call.request().url().encodedPath());

                        if(null != callback) {
                            // 解析数据
                            ResponseResult result = parseAccessToken(responseContent);
                            // parseAccessToken never returns null, so the two required fields are
                            // checked here to turn an incomplete reply into a failure.
                            if (result.access_token == null || result.openid == null) {
                                result = null;
                            }
                            // 主线程回调
                            notifyResult(response.code(), result, callback);
                        }

                    }
                });
    }

    public ResponseResult parseAccessToken(String content) {
        ResponseResult t = new ResponseResult();
        try {
            // 解析
            JSONObject obj = new JSONObject(content);
            // getString throws on the first missing key and skips the rest, so the order matters:
            // access_token and openid are read first, and a reply that lacks only scope still
            // keeps them.
            t.access_token = obj.getString("access_token");
            t.openid = obj.getString("openid");
            t.expires_in = obj.getString("expires_in");
            t.refresh_token = obj.getString("refresh_token");
            t.scope = obj.getString("scope");

        } catch (JSONException e) {
            // The exception is only printed, and the partly filled object is still returned, never
            // null.
            e.printStackTrace();
        }

        // 返回结果
        return t;
    }

}
