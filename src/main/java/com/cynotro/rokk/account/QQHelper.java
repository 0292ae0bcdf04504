/*
 * Wraps the Tencent SDK for QQ login and for opening QQ chats. The singleton creates a Tencent
 * instance with TENCENT_APP_ID. Each click on the login button creates a new QQLoginListener,
 * stores it in qqListener and starts SSO login when the device supports it and no session is
 * valid. The host activity must forward results through onActivityResult, which hands them to that
 * stored listener. On completion the openid and access token are sent to the server with
 * OPEN_TYPE_QQ, and a successful reply is saved in UserAccountManager before the caller's callback
 * runs.
 */
package com.cynotro.rokk.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.account.HttpOpenLoginAccount;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQHelper {

    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    private static final String TAG = QQHelper.class.getSimpleName();
    private static QQHelper instance = null;
    private Tencent tencent;
    private QQLoginListener qqListener;

    public interface QQLoginCallback {
        void onLoginSuccess();
    }

    /**
     * Same double-checked lazy creation as the other account singletons.
     */
    public static QQHelper getInstance() {
        if(instance == null) {
            synchronized (TAG) {
                if(instance == null) {
                    instance = new QQHelper();
                }
            }
        }
        return instance;
    }

    private QQHelper() {
        tencent = Tencent.createInstance(TENCENT_APP_ID, AppContextHolder.getAppContext());
    }

    /**
     * After release, clicks on a button that was already set up see a null tencent and only log.
     */
    public static void release() {
        if(instance != null) {
            instance.clear();
            instance = null;
        }
    }

    private void clear() {
        tencent = null;
    }

    /**
     * When SSO login is unsupported this shows a toast and returns false, which stops the click
     * handler before login.
     */
    private boolean checkSsoSupport() {
        boolean isSupportSSOLogin = tencent.isSupportSSOLogin(BaseActivity.getTopActivity());
        if(!isSupportSSOLogin) {
            ToastUtil.showToast(R.string.account_qq_not_support);
        }
        return isSupportSSOLogin;
    }

    /**
     * An inner non-static class, so it can be stored in the outer qqListener; each instance
     * carries the callback for a single login attempt.
     */
    private class QQLoginListener  implements IUiListener {

        QQLoginCallback callback;

        public QQLoginListener(QQLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object object) {
            // The waiting dialog shown here is dismissed on every exit: JSON failure, business
            // error, success and HTTP error.
            WaitingDialog.showWaiting(BaseActivity.getTopActivity());
            try {
                // Casts the result to JSONObject; getString throws JSONException when "openid" or
                // "access_token" is missing, and the catch below handles that.
                String openId = ((JSONObject) object).getString("openid");
                String accessToken = ((JSONObject) object).getString("access_token");
                HttpOpenLoginAccount.OpenLoginRequest request = new HttpOpenLoginAccount.OpenLoginRequest();
                request.accessToken = accessToken;
                request.openID = openId;
                request.openType = OpenLoginType.OPEN_TYPE_QQ;
                (new HttpOpenLoginAccount()).execute(request, new ResponseListener<HttpOpenLoginAccount.Data>() {
                    @Override
                    public void onBizError(int rcode, String errMsg) {
                        WaitingDialog.dismissWaiting();
                        // rcode 0 only dismisses the dialog, with no toast and no callback;
                        // unknown codes show the plain unknown-error text without the code.
                        if(rcode == 0) {
                            // do nothing
                        }else if(rcode == 1) {
                            ToastUtil.showToast(R.string.account_open_type_unsupport);
                        }else if(rcode == 2) {
                            ToastUtil.showToast(R.string.account_auth_token_expired);
                        }else if(rcode == 3) {
                            ToastUtil.showToast(R.string.account_account_locked);
                        }else {
                            ToastUtil.showToast(R.string.error_tips_unknow);
                        }

                    }

                    @Override
                    public void onSuccess(HttpOpenLoginAccount.Data data) {
                        WaitingDialog.dismissWaiting();
                        // State is saved before the callback so the caller sees a logged-in user.
                        UserAccountManager.getInstance().saveUserState(data.userInfo, data.sessionID, data.sessionToken, data.salt);
                        UserAccountManager.getInstance().firstLogin = data.firstLogin;
                        UserAccountManager.getInstance().integrated = data.isIntegrated;

                        if(callback != null) {
                            callback.onLoginSuccess();
                        }
                    }

                    @Override
                    public void onHttpError(int errorNo, String strMsg) {
                        WaitingDialog.dismissWaiting();
                        // Any HTTP failure shows the same network message; errorNo and strMsg are
                        // not used.
                        ToastUtil.showToast(R.string.error_tips_network);
                    }
                });

            } catch(JSONException e) {
                e.printStackTrace();
                WaitingDialog.dismissWaiting();
                ToastUtil.showToast(R.string.error_tips_unknow);
            }
        }

        /**
         * SDK errors and cancellation are ignored, and no waiting dialog has been shown at that
         * point.
         */
        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the listener from the latest click; before any click, qqListener is null.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    public void openQqChat(Context context, String groupNumber) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=group&uin=" + groupNumber);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch(Exception ex) {
            Logger.logException(ex);
        }
    }
    /**
     * Same as openQqChat but with chat_type=wpa, for a single QQ number instead of a group.
     */
    public void openQqWpaChat(Context context, String qq) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch(Exception ex) {
            Logger.logException(ex);
        }
    }

    public void setupLoginButton(View button, final QQLoginCallback callback) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each click, so a later result goes to the most
                // recent callback.
                qqListener = new QQHelper.QQLoginListener(callback);

                // tencent is null-checked first so checkSsoSupport cannot touch a released
                // instance, and SSO support is checked before the session so its toast can show.
                // When a session is already valid, login does not start and the click only logs.
                if(tencent != null && checkSsoSupport() && !tencent.isSessionValid()) {
                    tencent.login(BaseActivity.getTopActivity(), "all", qqListener);
                }else {
                    Logger.logError("mTencent="+tencent);
                }
            }
        });
    }

}
