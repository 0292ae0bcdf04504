/*
 * Mutable description of one HTTP request that is handed to HttpClient.
 */
package com.cynotro.common.datacenter.network;

import java.util.HashMap;

/***
 *  请求内容
 */
public class RequestPacket {

    /**
     * ApiRequest.execute signs only TYPE_SIGNED packets, FileDownloader sends TYPE_DOWNLOAD, and a
     * new packet starts as TYPE_PLAIN.
     */
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_SIGNED = 2;

    // 网络请求类型
    public int type = TYPE_PLAIN;
    // 请求接口地址
    public String url = null;
    // 请求标记
    public Object tag = null;
    // 请求参数内容
    public String content = null;
    // 附带参数
    public String extra = null;
    // CANCEL标记
    public boolean cancelled = false;
    // 请求头
    public HashMap<String, String> headers = null;

}
