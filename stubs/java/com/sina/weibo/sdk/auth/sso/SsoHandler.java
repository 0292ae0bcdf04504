// Sign-in stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso), which is not
// served. authorize asks the user, in a dialog standing in for Weibo's authorisation screen, to
// allow the sign-in: allowed, the listener gets a token of this install's Weibo account (a uid made
// once, a new token each time); cancelled, cancel(). Without WbSdk.install it fails, as the SDK does.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import standin.SignInStandIn;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        if (WbSdk.getAuthInfo() == null) {
            listener.onFailure(new WbConnectErrorMessage("WbSdk.install was not called"));
            return;
        }
        SignInStandIn.ask(activity, "Weibo", new SignInStandIn.Answer() {
            @Override
            public void allowed() {
                listener.onSuccess(new Oauth2AccessToken(SignInStandIn.accountId(activity, "Weibo"), SignInStandIn.newToken()));
            }

            @Override
            public void cancelled() {
                listener.cancel();
            }
        });
    }

    /**
     * authorize answers through its dialog, not through an activity result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
