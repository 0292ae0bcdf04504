package com.cynotro.common.datacenter.network;

import com.cynotro.common.debug.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 *  OkHttp transport for RequestPacket: TYPE_SIGNED posts the JSON content to the url, every other
 *  type is a plain GET of the url (the url already carries the query and its signature).
 *  The callback gets OkHttp's raw response on OkHttp's thread.
 */
public class HttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile HttpClient instance;

    private final OkHttpClient client;

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public Call enqueue(RequestPacket packet, Callback callback) {
        Request.Builder builder = new Request.Builder().url(packet.url);
        if (packet.type == RequestPacket.TYPE_SIGNED) {
            builder.post(RequestBody.create(JSON, packet.content == null ? "" : packet.content));
        } else {
            builder.get();
        }
        if (packet.tag != null) {
            builder.tag(packet.tag);
        }
        if (packet.headers != null) {
            for (Map.Entry<String, String> header : packet.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        Logger.logDebug("type=" + packet.type + "; url=" + packet.url);
        Call call = client.newCall(builder.build());
        call.enqueue(callback);
        return call;
    }
}
