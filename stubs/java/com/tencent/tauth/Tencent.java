// Sign-in stand-in for the Tencent QQ Open SDK's Tencent entry class (com.tencent.tauth), which
// is not served. Single sign-on is supported when the QQ app is installed; login asks the user, in
// a dialog standing in for QQ's authorisation screen, to allow the sign-in: allowed, onComplete gets
// this install's QQ account (an open id made once, a new access token each time); cancelled,
// onCancel. No session outlives a login, and sharing is not available.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignInStandIn;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * True when the QQ app is installed.
     */
    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return false;
    }

    /**
     * Asks the user to allow the sign-in; the answer goes to the listener. Returns 0.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        SignInStandIn.ask(activity, "QQ", new SignInStandIn.Answer() {
            @Override
            public void allowed() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", SignInStandIn.accountId(context, "QQ"));
                    response.put("access_token", SignInStandIn.newToken());
                    response.put("expires_in", 7776000);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(response);
            }

            @Override
            public void cancelled() {
                listener.onCancel();
            }
        });
        return 0;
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
     * The login answers through its dialog, not through an activity result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
