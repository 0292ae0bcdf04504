/*
 * Base for one server call. A subclass turns its parameters into a RequestPacket, usually through
 * createPacket, which prefixes the API host and merges the common device and session fields into
 * the JSON body. It also turns the reply's data object into its result type. execute signs
 * TYPE_SIGNED packets by wrapping the body with a signature, hands the packet to HttpClient,
 * parses the reply's rtn, msg, sessionStatus and data fields, and posts the outcome to the main
 * thread. The listener is kept in a field, so each instance reports to the listener passed to its
 * latest execute call.
 */
package com.cynotro.common.datacenter.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.jni.MD5Sign;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.view.ToastUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<TParam extends RequestParams, TResult extends BaseType> {

    protected static final String TAG = ApiRequest.class.getSimpleName();

    /**
     * Parsed reply envelope: code comes from rtn and message from msg, and data is only filled
     * when code is 0.
     */
    public static class ApiResult<TResult> {
        public int code;
        public String message;
        public int sessionStatus; //login status
        public TResult data;
        public String rawJson; //服务器返回的原始json
    }

    // 事件监听器
    private ResponseListener<TResult> mListener;

    // UI线程的handler
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // 请求标记
    private Object mRequestTag;

    // 解析数据部分, 需要子类实现
    public abstract TResult parseData(JSONObject data) throws JSONException;

    // 序列化请求参数，需要子类实现
    public abstract RequestPacket createRequest(TParam param);

    // 自动加上公共参数
    protected RequestPacket createPacket(String url, JSONObject postData) {
        // Delegates with secure false, so the path is prefixed by RequestUtils.getBaseUrl().
        return createPacket(url, postData, false);
    }

    protected RequestPacket createPacket(String url, JSONObject postData, boolean secure) {
        // A null body yields a null packet, which execute reports as onHttpError(-1, "params is
        // wrong") without touching the network.
        if (postData == null) {
            return null;
        }

        RequestPacket packet = new RequestPacket();
        // Marked signed so that execute wraps the body with a signature before sending.
        packet.type = RequestPacket.TYPE_SIGNED;

        // Both branches prefix the host to url, so url is a path appended to it.
        if (secure) {
            url = RequestUtils.getSecureApiUrl() + url;
        } else {
            url = RequestUtils.getBaseUrl() + url;
        }

        // Adds the common fields to the caller's JSONObject in place before it is serialized
        // below; moving this after toString would send the body without them.
        RequestUtils.putCommonParams(AppContextHolder.getContext(), postData);

        // 其他内容
        packet.content = postData.toString();
        packet.url = url;
        return packet;
    }

    // 接口服务, 异步请求
    public void execute(TParam param, ResponseListener<TResult> listener) {
        // 1. 监听
        mListener = listener;

        // 2. 构建
        final RequestPacket requestPacket = createRequest(param);

        if (requestPacket == null) {
            if (mListener != null) {
                mListener.onHttpError(-1, "params is wrong");
            }

            return;
        }

        // 3. 添加签名部分
        try {
            // 非下载的内容
            if (requestPacket.type == RequestPacket.TYPE_SIGNED) {
                // Only TYPE_SIGNED packets are rewritten; any other type is sent with its content
                // as is.
                signRequest(requestPacket);
            }
        } catch (Exception e) {
            // A signing failure is only logged, so the packet still goes out with its unsigned
            // content.
            Logger.logException(e);
        }

        // 4. 执行并监听服务器返回
        HttpClient.getInstance().enqueue(requestPacket, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logException(e);
                // A transport failure carries no result, so dispatchResult reports it as
                // onHttpError(-1, "").
                dispatchResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and parsed here on the OkHttp callback thread, not on
                // the main thread.
                String content = response.body().string();
                Logger.logDebug("url=" + call.request().url() + "\nresponseCode=" + response.code() + "; responseContent=" + content);

                // Without a listener the body is logged but not parsed.
                if (mListener != null) {
                    ApiResult<TResult> result = parseResponse(content);
                    // Non-200 replies are still parsed, but dispatchResult treats any status other
                    // than 200 as an HTTP error.
                    dispatchResult(response.code(), result);
                }
            }
        });
    }

    // 返回结果分发到UI线程, http code为200时按业务结果处理
    private void dispatchResult(final int httpCode, final ApiResult<TResult> result) {
        // mListener is read here and again when the runnable runs, so a later execute on the same
        // instance changes which listener receives this result.
        if (mListener == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: HTTP 200 with rtn 0 and parsed data calls onSuccess; HTTP 200 with rtn
                // 1001 calls onBizError(1001, msg); HTTP 502, or -1 from a failure, calls
                // onHttpError with an empty message.
                if (httpCode == 200 && result != null) {
                    if (result.code == 0 && result.data != null) {
                        mListener.onSuccess(result.data);
                    } else {
                        if (result.code == 0) {
                            // A code of 0 with null data arises when parsing failed, since code
                            // then keeps its default 0; a null message turns into "null" followed
                            // by the suffix.
                            result.message += "解析出错";
                        }

                        // 业务逻辑错误
                        mListener.onBizError(result.code, result.message);

                        if (DebugFlags.debugEnabled) {
                            ToastUtil.showToast("result.rtn =" + result.code + "; result.msg = " + result.message);
                        }
                    }

                    // Runs after the listener callback for every parsed 200 reply, so the subclass
                    // sees each rtn and sessionStatus.
                    isSuccessCode(result.code, result.sessionStatus);
                } else {
                    // 网络错误
                    mListener.onHttpError(httpCode, "");

                    if (DebugFlags.debugEnabled) {
                        ToastUtil.showToast("responseCode =" + httpCode);
                    }
                }
            }
        });
    }

    // 解析json对象
    private ApiResult<TResult> parseResponse(String response) {
        ApiResult<TResult> result = new ApiResult<>();

        try {
            // 解析返回数据
            JSONObject jsonResponse = new JSONObject(response);
            // rtn and msg are required: getInt and getString throw JSONException when either is
            // missing, leaving only the fields set before that, and code stays 0 if rtn failed.
            result.code = jsonResponse.getInt("rtn");
            result.message = jsonResponse.getString("msg");
            // sessionStatus is optional and defaults to 0.
            result.sessionStatus = jsonResponse.optInt("sessionStatus");
            result.rawJson = response;

            // data is parsed only on rtn 0, so error replies keep data null.
            if (result.code == 0) {
                // 请求成功
                JSONObject data = jsonResponse.optJSONObject("data");

                if (data != null) {
                    result.data = parseData(data);
                } else {
                    // A success without a data object still asks the subclass to parse an empty
                    // object, and falls back to a bare BaseType so that data is non-null and
                    // dispatchResult takes the success path.
                    TResult empty = parseData(new JSONObject());
                    result.data = empty != null ? empty : (TResult) new BaseType();
                }
            }
        } catch (JSONException e) {
            // Every parse failure, including exceptions from parseData, is only logged; the partly
            // filled result is still returned and dispatched.
            Logger.logException(e);
        } catch (JsonSyntaxException e) {
            Logger.logException(e);
        } catch (IllegalStateException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return result;
    }

    // 签名处理
    private void signRequest(RequestPacket requestPacket) throws JSONException {
        // The body is reparsed so the signature is taken over this object's serialized text, and
        // the same object is nested under content below.
        JSONObject jsonParams = new JSONObject(requestPacket.content);
        String source = jsonParams.toString();
        // Bytes use the platform default charset, and the key is the session's signKey.
        byte[] buffer = source.getBytes(Charset.defaultCharset());

        String key = MD5Sign.signByte(buffer, buffer.length, LoginSession.signKey);

        // 构建
        JSONObject params = new JSONObject();
        // The sent body becomes an object holding the signature under rokkKey and the original
        // body under content.
        params.put("rokkKey", key);
        params.put("content", jsonParams);

        // 重设
        requestPacket.content = params.toString();
    }

    /**
     * 判断是否成功的ErrorCode
     * @param errorCode
     * @param sessionStatus
     * @return
     */
    public abstract boolean isSuccessCode(int errorCode, int sessionStatus);

    public void onCleared() {};
}
