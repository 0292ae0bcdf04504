// Sign-in stand-in for the Tencent QQ Open SDK's Tencent entry class (com.tencent.tauth), which
// is not served. It does no sign-in and no sharing: QQ single sign-on is reported as unsupported
// and no session is ever valid, so the app's own "QQ not supported" path runs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }

    public boolean isSessionValid() {
        return false;
    }

    /**
     * Reports at once through listener.onError that QQ sign-in is not available; returns -1.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        notAvailable(listener, "QQ sign-in is not available");
        return -1;
    }

    /**
     * Reports at once through listener.onError that sharing to QQ is not available.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener, "QQ sharing is not available");
    }

    /**
     * Reports at once through listener.onError that publishing to Qzone is not available.
     */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener, "Qzone publishing is not available");
    }

    private void notAvailable(IUiListener listener, String message) {
        if (listener != null) {
            listener.onError(new UiError(-1, message, "appId=" + appId));
        }
    }

    /**
     * No QQ activity is ever started, so no result belongs to it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
