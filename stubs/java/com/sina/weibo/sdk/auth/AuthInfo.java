// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth), which is not served: the app's
// key, redirect URL and scope, which only the real service reads.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
