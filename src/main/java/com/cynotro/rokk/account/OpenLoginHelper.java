/*
 * Sends one open-login request to the server with a provider type, that provider's user id and its
 * access token, and keeps the waiting dialog on the top activity until an answer arrives. Every
 * outcome dismisses the dialog first. Success stores the user state and the first-login and
 * integration flags on UserAccountManager, then runs onLoginSuccess; business and HTTP errors only
 * show a toast.
 */
package com.cynotro.rokk.account;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.account.HttpOpenLoginAccount;

/**
 * Signs in to the app's server with the account of another service (HttpOpenLoginAccount) for
 * TwitterAccount, WeiboAccount and WeixinAccount, as QQHelper does: the session is stored before
 * the callback runs, and a refused sign-in shows why.
 */
class OpenLoginHelper {

    static void login(int openType, String openId, String accessToken, final Runnable onLoginSuccess) {
        WaitingDialog.showWaiting(BaseActivity.getTopActivity());
        HttpOpenLoginAccount.OpenLoginRequest request = new HttpOpenLoginAccount.OpenLoginRequest();
        request.openType = openType;
        request.openID = openId;
        request.accessToken = accessToken;
        new HttpOpenLoginAccount().execute(request, new ResponseListener<HttpOpenLoginAccount.Data>() {
            @Override
            public void onBizError(int rcode, String errMsg) {
                WaitingDialog.dismissWaiting();
                // Codes 1 to 3 each have their own message and any other nonzero code gets the
                // generic one; a code of 0 closes the dialog silently and never runs
                // onLoginSuccess.
                if (rcode == 1) {
                    ToastUtil.showToast(R.string.account_open_type_unsupport);
                } else if (rcode == 2) {
                    ToastUtil.showToast(R.string.account_auth_token_expired);
                } else if (rcode == 3) {
                    ToastUtil.showToast(R.string.account_account_locked);
                } else if (rcode != 0) {
                    ToastUtil.showToast(R.string.error_tips_unknow);
                }
            }

            @Override
            public void onSuccess(HttpOpenLoginAccount.Data data) {
                WaitingDialog.dismissWaiting();
                // The session is saved before the callback so that the code it runs sees the user
                // as signed in.
                UserAccountManager.getInstance().saveUserState(data.userInfo, data.sessionID, data.sessionToken, data.salt);
                UserAccountManager.getInstance().firstLogin = data.firstLogin;
                UserAccountManager.getInstance().integrated = data.isIntegrated;
                if (onLoginSuccess != null) {
                    onLoginSuccess.run();
                }
            }

            @Override
            public void onHttpError(int errorNo, String strMsg) {
                WaitingDialog.dismissWaiting();
                // Every transport failure gets the same network toast, whatever errorNo holds.
                ToastUtil.showToast(R.string.error_tips_network);
            }
        });
    }
}
