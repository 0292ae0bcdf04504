/*
 * Builds the device, app and session fields sent with requests in two forms: a query string from
 * buildCommonParams, and keys added to a JSON body by putCommonParams. Session fields come from
 * LoginSession and are added only when it reports a login. The signing helpers pass text to
 * MD5Sign.signByte and append the result as a key parameter, using LoginSession.signKey or an
 * empty key depending on the caller.
 */
package com.cynotro.common.datacenter.network;

import android.content.Context;
import android.os.Build;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.jni.MD5Sign;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.PeerIdUtil;
import com.cynotro.common.util.ScreenUtils;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 *  服务器请求公共参数管理
 */
public class RequestUtils {
    public static final String TAG = RequestUtils.class.getSimpleName();

    /**
     * Set by each buildCommonParams call to the timestamp it sends; putCommonParams takes its own
     * time and leaves this field unchanged.
     */
    public static long lastTimestamp;

    // 内置默认参数
    public static final int DEFAULT_TYPE = 1;

    /* 基础链接 */
    // 服务器列表
    public static String getBaseUrl() {
        return ApiUrls.getApiUrl();
    }

    /* 公共参数添加 */
    // 不带用户id的公共参数
    public static String buildCommonParams(Context context) {
        return buildCommonParams(context, false);
    }

    // 带用户id公共参数
    public static String buildCommonParamsWithLogin(Context context) {
        return buildCommonParams(context, true);
    }

    // 联合公共参数
    public static String buildCommonParams(Context context, boolean hasLoginInfo) {
        lastTimestamp = System.currentTimeMillis();
        StringBuilder params = new StringBuilder();
        // "productID", "version", "versionCode", "channelID", "timestamp", "peerID", "imei", "os", "sysVersion", "model", "language", "region"
        params.append("productID=").append(AppInfo.PRODUCT_ID);
        params.append("&").append("version=").append(AppInfo.getVersionName(context));
        params.append("&").append("versionCode=").append(AppInfo.getVersionCode(context));
        params.append("&").append("channelID=").append(AppInfo.channel);
        params.append("&").append("timestamp=").append(lastTimestamp);
        params.append("&").append("peerID=").append(PeerIdUtil.getPeerId(context));
        params.append("&").append("imei=").append(ScreenUtils.getImei(context));
        params.append("&").append("os=").append("android");

        try {
            // Only sysVersion and model are URL-encoded; the other values are appended raw. An
            // exception skips whichever of the two was not yet appended, and the string continues
            // with language.
            params.append("&").append("sysVersion=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            params.append("&").append("model=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
        } catch (Exception e) {
            Logger.logException(e);
        }

        params.append("&").append("language=").append(AppInfo.getLanguage());
        params.append("&").append("region=").append(AppInfo.getRegion());

        // 有userid需要添加参数
        Logger.logDebug("hasLoginInfo=" + hasLoginInfo + "; hasLogined=" + LoginSession.loggedIn);

        // Session fields need both the caller's flag and a login, so buildCommonParams(context)
        // never adds them.
        if (hasLoginInfo && LoginSession.loggedIn) {
            params.append("&").append("userID=").append(LoginSession.userId);
            params.append("&").append("sessionID=").append(LoginSession.sessionId);
            params.append("&").append("sessionToken=").append(LoginSession.sessionToken);
        }

        return params.toString();
    }

    // 参数签名
    public static String md5Sign(String params, String signKey) {
        String md5 = null;

        // Null or empty text returns null instead of a signature, and a null key is passed on as
        // "".
        if (params != null && !params.isEmpty()) {
            byte[] buffer = params.getBytes(Charset.defaultCharset());
            md5 = MD5Sign.signByte(buffer, buffer.length, signKey == null ? "" : signKey);
        }

        return md5;
    }

    // 在url后追加key签名参数
    public static String appendSignKey(String url, boolean loggedIn) {
        String result = url;

        if (url !=null && !url.isEmpty() && url.contains("?")) {
            String params = url.substring(url.indexOf("?") + 1);

            // A URL that ends in '?' is returned unchanged.
            if (!params.isEmpty()) {
                // loggedIn chooses the key: the session's signKey, or an empty key.
                result = url + "&key=" + md5Sign(params, loggedIn ? LoginSession.signKey : "");
            }
        }

        return result;
    }

    // 拼接参数并追加key签名
    public static String signParams(Map<String, String> paramsMap) {
        Set<String> keys = paramsMap.keySet();
        StringBuilder builder = new StringBuilder();

        // Pairs follow the map's own iteration order and values are not encoded; a null value is
        // written as "null". Example: {a=1, b=2} in that order gives "a=1&b=2".
        for (String key : keys) {
            String value = paramsMap.get(key);
            builder.append(key).append("=").append(value).append("&");
        }

        String plainText = builder.toString();
        // Drops the trailing '&'. An empty map leaves an empty string, and substring(0, -1) then
        // throws StringIndexOutOfBoundsException.
        plainText = plainText.substring(0, plainText.length() - 1);

        // 签名
        String key = md5Sign(plainText, LoginSession.signKey);
        String signParams = plainText + "&key=" + key;

        return signParams;
    }

    // json 方式添加公共参数
    public static void putCommonParams(Context context, JSONObject json) {
        if (json == null) {
            return;
        }

        // All puts share one try, so a failure partway keeps the keys added before it and skips
        // the rest, including the session fields.
        try {
            // "productID", "version", "versionCode", "channelID", "timestamp", "peerID", "imei", "os", "sysVersion", "model", "language", "region"
            json.put("productID", AppInfo.PRODUCT_ID);
            json.put("version", AppInfo.getVersionName(context));
            json.put("versionCode", AppInfo.getVersionCode(context));
            json.put("channelID", AppInfo.channel);
            // Takes its own time and does not update lastTimestamp.
            json.put("timestamp", System.currentTimeMillis());
            json.put("peerID", PeerIdUtil.getPeerId(context));
            json.put("imei", ScreenUtils.getImei(context));
            json.put("os", "android");
            json.put("sysVersion", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            json.put("model", URLEncoder.encode(Build.MODEL, "UTF-8"));
            json.put("language", AppInfo.getLanguage());
            json.put("region", AppInfo.getRegion());

            // 有userid需要添加参数
            Logger.logDebug("hasLogined=" + LoginSession.loggedIn);

            // Unlike the query-string form, session fields are added whenever a login exists, with
            // no flag from the caller.
            if (LoginSession.loggedIn) {
                json.put("userID", LoginSession.userId);
                json.put("sessionID", LoginSession.sessionId);
                json.put("sessionToken", LoginSession.sessionToken);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // 服务器列表
    public static String getSecureApiUrl() {
        // Gives the same result as getBaseUrl, which also resolves to ApiUrls.getApiUrl(true).
        return ApiUrls.getApiUrl(true);
    }
}
