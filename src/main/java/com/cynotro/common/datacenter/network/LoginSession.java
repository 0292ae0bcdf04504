/*
 * Holds the current login's signing key and session identifiers in static fields, which
 * RequestUtils and ApiRequest read when they build and sign requests.
 */
package com.cynotro.common.datacenter.network;

import android.text.TextUtils;

/**
 *  用户登录后的会话信息
 */
public class LoginSession {
    static boolean loggedIn = false;
    static String signKey = "";
    static String userId = "";
    static String sessionId = "";
    static String sessionToken = "";

    public static void setSession(String signKey, String userId, String sessionId, String sessionToken) {
        LoginSession.signKey = signKey;
        LoginSession.userId = userId;
        LoginSession.sessionId = sessionId;
        LoginSession.sessionToken = sessionToken;
        // loggedIn depends on userId alone, so an empty userId marks the session logged out while
        // the other values are still stored.
        LoginSession.loggedIn = !TextUtils.isEmpty(userId);
    }
}
