/*
 * Chooses server addresses for the API, the pay pages, system messages, WeChat and push. Every
 * getter except the push getter first asks standInServer() for the rokk.server system property,
 * then reads DebugFlags.testServer to pick the test or production host. The push getter checks
 * only the flag. Values are worked out again on every call, so a change to the property or the
 * flag applies to the next request.
 */
package com.cynotro.common.datacenter.network;

import com.cynotro.common.config.DebugFlags;

/**
 *  服务器接口地址
 */
public class ApiUrls {

    // 官方网站
    public static final String WEBSITE = "https://www.service.example";

    // 接口服务器
    private static final String TEST_HTTP_API_URL = "http://test.api.service.example"; // 测试服
    private static final String HTTP_API_URL = "http://api.service.example"; // 正式服
    private static final String TEST_HTTPS_API_URL = "https://test.api.service.example"; // 测试服
    private static final String HTTPS_API_URL = "https://api.service.example"; // 正式服
    private static final String TEST_CN_API_URL = "http://test.cn.api.service.example"; // 测试服
    private static final String CN_API_URL = "http://cn.api.service.example"; // 正式服

    // push服务器
    private static final String TEST_PUSH_URL = "tcp://test.push.service.example:1883"; // 测试服
    private static final String PUSH_URL = "tcp://push.service.example:1883"; // 正式服

    // 微信开放平台接口
    private static final String WEIXIN_API_URL = "https://api.weixin.qq.com";

    // 支付接口地址
    private static final String TEST_TRANSACTION_URL = "https://test.api.service.example/payPage/transaction"; // 测试服
    private static final String TRANSACTION_URL = "https://api.service.example/payPage/transaction"; // 正式服
    private static final String TEST_WALLET_URL = "https://test.api.service.example/payPage/wallet"; // 测试服
    private static final String WALLET_URL = "https://api.service.example/payPage/wallet"; // 正式服

    // 系统公告
    private static final String TEST_SYSTEM_MESSAGE_URL = "https://test.api.service.example/payPage/systemMessage"; // 测试服
    private static final String SYSTEM_MESSAGE_URL = "https://api.service.example/payPage/systemMessage"; // 正式服

    // Stand-in server given as -Drokk.server=http://host:port; when set it replaces every host
    // above (API, pay pages, WeChat's API). Unset, the hosts above stay.
    private static String standInServer() {
        String server = System.getProperty("rokk.server");
        // An empty property counts as unset, so -Drokk.server= keeps the built-in hosts.
        return (server == null || server.isEmpty()) ? null : server;
    }

    // 返回默认的https url
    public static String getApiUrl() {
        // RequestUtils.getBaseUrl and getSecureApiUrl both end here, so API requests default to
        // the https hosts.
        return getApiUrl(true);
    }

    // 按需返回http或https类型的url
    public static String getApiUrl(boolean isHttps) {
        // The property wins over both the test flag and isHttps, so its own scheme is used as
        // given.
        if (standInServer() != null) {
            return standInServer();
        }
        if (DebugFlags.testServer) {
            // Example: testServer true and isHttps false returns TEST_HTTP_API_URL.
            return isHttps == true ? TEST_HTTPS_API_URL : TEST_HTTP_API_URL;
        } else {
            return isHttps == true ? HTTPS_API_URL : HTTP_API_URL;
        }
    }

    // 微信接口 (the code of a WeChat sign-in is exchanged here)
    public static String getWeixinApiUrl() {
        // With the property set, WeChat calls go to that same server.
        return standInServer() != null ? standInServer() : WEIXIN_API_URL;
    }

    // 返回push的url
    public static String getPushUrl() {
        // Push never reads rokk.server; only the test flag switches it.
        if (DebugFlags.testServer) {
            return TEST_PUSH_URL;
        } else {
            return PUSH_URL;
        }
    }

    // 交易接口
    public static String getTransactionUrl() {
        if (standInServer() != null) {
            return standInServer() + "/payPage/transaction";
        }
        if (DebugFlags.testServer) {
            return TEST_TRANSACTION_URL;
        } else {
            return TRANSACTION_URL;
        }
    }

    // 钱包接口
    public static String getWalletUrl() {
        if (standInServer() != null) {
            // Same rule as the transaction URL, with the wallet path.
            return standInServer() + "/payPage/wallet";
        }
        if (DebugFlags.testServer) {
            return TEST_WALLET_URL;
        } else {
            return WALLET_URL;
        }
    }

    // 获取系统公告接口
    public static String getSystemMessageUrl() {
        if (standInServer() != null) {
            // Same rule as the transaction URL, with the system message path.
            return standInServer() + "/payPage/systemMessage";
        }
        if (DebugFlags.testServer) {
            return TEST_SYSTEM_MESSAGE_URL;
        } else {
            return SYSTEM_MESSAGE_URL;
        }
    }
}
