/*
 * Static shortcuts that choose a URL and a title bar text, then open a web page from
 * BaseActivity.getTopActivity(). Most of them also log an analytics page view. Most go through
 * SimpleWebviewActivity.startActivity; the wallet opens WalletActivity instead.
 */
package com.cynotro.rokk.webview;

import com.cynotro.common.datacenter.network.ApiUrls;
import com.cynotro.common.util.AppInfo;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.profilepage.WalletActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;

public class SimpleWebviewUtil {

    /**
     * 构造url参数
     */
    private static String appendUrlParam(String url, String name, String value) {
        // Picks the separator from the existing query: ("a?x=1", "k", "v") gives "a?x=1&k=v",
        // while ("a", "k", "v") gives "a?k=v". The value is appended as given.
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&").append(name).append("=").append(value);
        } else {
            sb.append("?").append(name).append("=").append(value);
        }
        return sb.toString();
    }

    /**
     * 打开webview可以查看账户数据。
     */
    public static void startActivityPayHistory() {
        String url = ApiUrls.getTransactionUrl();
        // An empty title leaves the bar to be filled by the loaded page's title.
        SimpleWebviewActivity.startActivity(BaseActivity.getTopActivity(), "", url);
        AnalyticsEvents.logPageView("WalletList");
    }

    /**
     * 打开我的消息的url地址。
     */
    public static void startActivitySystemMsg() {
        String url = ApiUrls.getSystemMessageUrl();
        SimpleWebviewActivity.startActivity(BaseActivity.getTopActivity(), ResourceUtil.getString(R.string.app_name), url);
        AnalyticsEvents.logPageView("MessageRokk");
    }

    public static void startActivityToAboutRokk() {
        String url = "http://www.app-site.example/about.html#work";
        SimpleWebviewActivity.startActivity(BaseActivity.getTopActivity(), ResourceUtil.getString(R.string.about_rokk), url);
        AnalyticsEvents.logPageView("SettingAboutUs");
    }

    public static void startActivityToPushCardURL(String url, String title) {
        // Title and URL are passed through unchanged, with no page-view event.
        SimpleWebviewActivity.startActivity(BaseActivity.getTopActivity(), title, url);
    }

    /**
     * 用户隐私政策
     */
    public static void startActivityToUserPrivacy() {
        String url;
        // Release builds load the page from the network; debug builds load a bundled asset, the
        // same one the terms page uses.
        if(!AppInfo.isDebug()) { // 发布包到网络获取
            url = "http://www.app-site.example/privacy.html";
        } else {
            url = "file:///android_asset/protocol.html";
        }
        SimpleWebviewActivity.startActivity(BaseActivity.getTopActivity(), ResourceUtil.getString(R.string.rokk_contact), url);
        AnalyticsEvents.logPageView("UserPrivacy");
    }

    /**
     * 使用条款
     */
    public static void startActivityToUserTerms() {
        String url;
        // As with the privacy page, debug builds use the shared local asset in place of the
        // network page.
        if(!AppInfo.isDebug()) { // 发布包到网络获取
            url = "http://www.app-site.example/term.html";
        } else {
            url = "file:///android_asset/protocol.html";
        }
        SimpleWebviewActivity.startActivity(BaseActivity.getTopActivity(), ResourceUtil.getString(R.string.rokk_contact), url);
        AnalyticsEvents.logPageView("UserTerms");
    }

    /**
     * 启动钱包页面
     */
    public static void startActivityWallet() {
        String url = ApiUrls.getWalletUrl();
        // The wallet goes through WalletActivity with its own title, and no page-view event is
        // logged here.
        WalletActivity.startWithUrl(BaseActivity.getTopActivity(),ResourceUtil.getString(R.string.wallet),url);
    }
}
