package com.cynotro.rokk.account;

import android.view.View;
import android.widget.ImageView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.rokk.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in through the WeChat open SDK: a tap asks the WeChat app for an authorisation
 * code. WeChat answers to the app's wxapi.WXEntryActivity, which the app does not have, so no
 * code comes back and the callback is never called; a request WeChat does not take ends in the
 * failure toast.
 */
public class WeixinAccount {

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private static final String TAG = WeixinAccount.class.getSimpleName();
    private static WeixinAccount instance = null;
    private IWXAPI api;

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
        api = WXAPIFactory.createWXAPI(AppContextHolder.getAppContext(), WEIXIN_APP_ID, true);
        api.registerApp(WEIXIN_APP_ID);
    }

    public static void release() {
        if (instance != null) {
            instance.api.detach();
            instance = null;
        }
    }

    public void bindLoginView(ImageView view, final WeixinLoginCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
}
