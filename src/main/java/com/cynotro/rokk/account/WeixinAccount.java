/*
 * Runs WeChat sign-in in two halves joined by a shared instance. bindLoginView stores the caller's
 * callback and makes the view send an authorisation request through the registered IWXAPI once the
 * WeChat app is found. WeChat's answer comes back later through onAuthCode, which exchanges the
 * code for WeChat's token and open id, signs in to the server through OpenLoginHelper and then
 * runs the stored callback.
 */
package com.cynotro.rokk.account;

import android.view.View;
import android.widget.ImageView;

import com.cynotro.common.datacenter.network.ApiUrls;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.account.HttpsGetWeiXinToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat open SDK: a tap asks the WeChat app for an authorisation
 * code, which WeChat hands to wxapi.WXEntryActivity and that to onAuthCode. The code is exchanged
 * for WeChat's access token and open id (HttpsGetWeiXinToken), which sign in to the server; a
 * request WeChat does not take, or a failed exchange, ends in the failure toast.
 */
public class WeixinAccount {

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    private static final String TAG = WeixinAccount.class.getSimpleName();
    private static WeixinAccount instance = null;
    private IWXAPI api;
    /**
     * There is one callback per instance: binding a second view replaces the first view's
     * callback, and onAuthCode uses whichever was bound last.
     */
    private WeixinLoginCallback callback;

    public interface WeixinLoginCallback {
        void onLoginSuccess();
    }

    public static WeixinAccount getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new WeixinAccount();
                }
            }
        }
        return instance;
    }

    private WeixinAccount() {
        // The API is created and registered once per instance, before any request can be sent.
        api = WXAPIFactory.createWXAPI(AppContextHolder.getAppContext(), WEIXIN_APP_ID, true);
        api.registerApp(WEIXIN_APP_ID);
    }

    public static void release() {
        if (instance != null) {
            // Detaches the API before dropping the instance; a later getInstance creates and
            // registers a fresh one.
            instance.api.detach();
            instance = null;
        }
    }

    public void bindLoginView(ImageView view, final WeixinLoginCallback callback) {
        this.callback = callback;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the request is built, so a missing app gets its own toast instead
                // of the generic failure.
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showToast(R.string.weixin_not_installed);
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "rokk_login";
                if (!api.sendReq(req)) {
                    Logger.logError("WeChat refused the auth request");
                    ToastUtil.showToast(R.string.account_login_failed);
                }
            }
        });
    }

    /**
     * The code WeChat answered a sign-in with (from WXEntryActivity).
     */
    public void onAuthCode(String code) {
        // This waiting dialog covers only the token exchange and is dismissed in both branches;
        // OpenLoginHelper shows its own dialog for the server step.
        WaitingDialog.showWaiting(BaseActivity.getTopActivity());
        // The code is appended to the query exactly as WeChat returned it.
        String url = ApiUrls.getWeixinApiUrl() + "/sns/oauth2/access_token?appid=" + WEIXIN_APP_ID
                + "&secret=" + WEIXIN_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        new HttpsGetWeiXinToken().requestAccessToken(url, new HttpsGetWeiXinToken.WeiXinTokenCallback() {
            @Override
            public void onFailure(int code) {
                WaitingDialog.dismissWaiting();
                Logger.logError("WeChat token exchange failed: " + code);
                ToastUtil.showToast(R.string.account_login_failed);
            }

            @Override
            public void onSuccess(HttpsGetWeiXinToken.ResponseResult result) {
                WaitingDialog.dismissWaiting();
                // The open id goes in the id argument and the WeChat access token in the token
                // argument of the open login.
                OpenLoginHelper.login(OpenLoginType.OPEN_TYPE_WEIXIN, result.openid, result.access_token, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoginSuccess();
                        }
                    }
                });
            }
        });
    }
}
