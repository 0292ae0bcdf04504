/*
 * Bridges a WebView page and the app in both directions. Methods marked @JavascriptInterface can
 * be called by page script: they report platform and version, start sharing, purchases and page
 * jumps, and build signed request parameters. The session-dependent calls first check the passed
 * ID against the current user session. The static helpers and reload() go the other way, running
 * page functions through evaluateJavascript or, before KitKat, a javascript: URL.
 */
package com.cynotro.rokk.webview;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.UrlUtils;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.payment.IabPayActivity;
import com.cynotro.rokk.tool.share.JDShareInfo;
import com.cynotro.rokk.tool.share.ShareOptionsDialog;
import com.cynotro.rokk.tool.util.PageJumpUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class JDJSInterface {

    /**
     * Name constant for this bridge object as seen from page script.
     */
    public static final String INTERFACE_NAME = "rokk_js";

    public BaseActivity mJdShareActivity;

    private WebView mWebView;

    public JDJSInterface(BaseActivity activity, WebView webView) {
        this.mJdShareActivity = activity;
        this.mWebView = webView;
    }

    private boolean checkSession(String sessionID) {
        Logger.logDebug("checkSession, sessionID empty=" + TextUtils.isEmpty(sessionID));
        // An empty or null ID is rejected before comparison, so only a non-empty ID equal to the
        // logged-in session passes.
        return !TextUtils.isEmpty(sessionID) && sessionID.equals(UserAccountManager.getInstance().getSessionId());
    }

    @JavascriptInterface
    public String getSystemOS() {
        return "android";
    }

    @JavascriptInterface
    public String getVersion() {
        // Returns a fixed version string, independent of the versionCode that getVersionCode()
        // reads from the installed package.
        return "4.2.0";
    }

    @JavascriptInterface
    public int getVersionCode() {
        return AppInfo.getVersionCode(AppContextHolder.getContext());
    }

    @JavascriptInterface
    public void setTitle(String title) {
    }

    @JavascriptInterface
    public void notifyEnableShare(String title, String description, String url, String imgUrl) {
        JDShareInfo shareInfo = new JDShareInfo();
        shareInfo.title = title;
        shareInfo.content = description;
        shareInfo.url = url;
        shareInfo.imageUrl = imgUrl;
    }

    @JavascriptInterface
    public void notifyEnableShare(String title, String description, String url, String imgUrl, boolean shareEnable) {
        JDShareInfo shareInfo = new JDShareInfo();
        shareInfo.title = title;
        shareInfo.content = description;
        shareInfo.url = url;
        shareInfo.imageUrl = imgUrl;
        shareInfo.enabled = shareEnable;
    }


    @JavascriptInterface
    public void doShare(String title, String description, String url, String imgUrl) {
        JDShareInfo shareInfo = new JDShareInfo();
        shareInfo.title = title;
        shareInfo.content = description;
        shareInfo.url = url;
        shareInfo.imageUrl = imgUrl;

        // Hands the assembled title, description, URL and image to
        // ShareOptionsDialog.copyShareContent.
        ShareOptionsDialog.copyShareContent(shareInfo);
    }

    @JavascriptInterface
    public void buyProduct(String sessionID, String productID) {
        if (!checkSession(sessionID)) {
            Logger.logWarning("invalid sessionID");
            return;
        }

        // When AppInfo reports the alternate channel, this one product ID is replaced by a
        // different ID string before the purchase starts.
        if (AppInfo.isAlternateChannel(AppContextHolder.getContext()) && productID.equals("rokk_coin_90")) {
            productID = "rokk_coin__90";
        }
        // The purchase screen is opened from whatever activity is currently on top, not from the
        // activity stored in this bridge.
        IabPayActivity.start(BaseActivity.getTopActivity(), productID);
    }

    @JavascriptInterface
    public void jumpPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            PageJumpUtil.handlePageJumpUri(BaseActivity.getTopActivity(), url, null);
        }
    }

    public interface IBackEventHandleListener {
        void onHandled(boolean isHandled);
    }

    public static void onBackPressed(final WebView webView, final IBackEventHandleListener listener) {
        if (listener == null) {
            // A null listener fails at once, because the result is delivered only through it.
            throw new IllegalArgumentException("listener is null");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("handleBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    Logger.logDebug("result=" + result);
                    // evaluateJavascript returns the script result as JSON text, so a numeric 1
                    // arrives as "1" and counts as handled, while a string "1" arrives quoted and
                    // does not.
                    listener.onHandled("1".equalsIgnoreCase(result));
                }
            });
        } else {
            // Before KitKat, the page cannot return a value, so the back press is always reported
            // as not handled.
            listener.onHandled(false);
        }
    }

    public static void updateOrderState(WebView webView, String productId, String orderId, int state) {
        if (webView == null) {
            Logger.logDebug("webView=null");
            return;
        }

        String javascriptString;
        // Example: product "p1", order "o9" and state 2 produce orderState('p1', 'o9', '2'); the
        // state reaches the page as a quoted string, and the English locale keeps the %d digits
        // ASCII.
        javascriptString = String.format(Locale.ENGLISH, "orderState('%s', '%s', '%d')", productId, orderId, state);
        Logger.logDebug("script=" + javascriptString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javascriptString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    Logger.logDebug("value=" + result);
                }
            });
        } else {
            // Older WebViews have no evaluateJavascript, so the script runs as a javascript: URL
            // and its return value is lost.
            webView.loadUrl("javascript: " + javascriptString);
        }
    }

    public void reload() {
        Logger.logDebug("reload");
        // Calls the page's own reload() function rather than reloading the URL.
        mWebView.loadUrl("javascript:reload()");
    }

    @JavascriptInterface
    public String getHttpParameters(String sessionID, String json) {
        // Returns an empty string, rather than null, when the session check fails, the same value
        // returned after an exception.
        if (!checkSession(sessionID)) {
            Logger.logWarning("invalid sessionID");
            return "";
        }

        Logger.logDebug("paramJson=" + json);

        try {
            JSONObject paramsJson = new JSONObject();
            RequestUtils.putCommonParams(AppContextHolder.getContext(), paramsJson);

            if (!TextUtils.isEmpty(json)) {
                // keep only the outermost JSON object of the passed string
                json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);

                JSONObject sourceJson = new JSONObject(json);
                Iterator<?> keys = sourceJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    // Caller keys and values are URL-encoded and overwrite any common parameter
                    // with the same encoded key; nested objects or arrays become their JSON text
                    // through string concatenation.
                    paramsJson.put(UrlUtils.urlEncode(key), UrlUtils.urlEncode(sourceJson.get(key) + ""));
                }
            }

            // Converting to a string-to-string map gives signParams a flat parameter set.
            Map<String, String> map = (Map<String, String>) JsonUtil.fromJson(paramsJson.toString(), new TypeToken<Map<String, String>>() {
            }.getType());
            Logger.logDebug("paramJson=" + RequestUtils.signParams(map));
            // The signed parameter string is returned to the page.
            return RequestUtils.signParams(map);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }
}
