/*
 * Wraps the Facebook SDK for sign-in, sharing, app invites and opening a Facebook page. The
 * singleton's constructor initializes the SDK and creates the CallbackManager that login results
 * flow through. setupLoginButton registers a login callback on that manager and makes the button
 * start a read-permission login from the top activity. The host activity must forward its results
 * to onActivityResult for that callback to run. A successful login's access token goes to the
 * server through HttpOpenLoginAccount, and handleLoginResult stores the returned session in
 * UserAccountManager or shows an error toast.
 */
package com.cynotro.rokk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.view.ToastUtil;
import com.cynotro.common.view.dialog.WaitingDialog;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.protocol.account.HttpOpenLoginAccount;
import com.cynotro.rokk.tool.AnalyticsEvents;

import java.util.Arrays;
import java.util.List;

public class FacebookHelper {

    public static final String EMPTY_STRING = "";

    public static final int FACEBOOK_REQUEST_CODE = 0xface;
    private static final String TAG = FacebookHelper.class.getSimpleName();
    private static FacebookHelper instance = null;

    public interface FacebookLoginCallback {
        void onLoginSuccess();
    }

    private List<String> permissions;
    private CallbackManager callbackManager;

    /**
     * Lazily creates the single instance, checking for null both outside and inside the lock, so
     * concurrent first calls build only one helper.
     */
    public static FacebookHelper getInstance() {
        if(instance == null) {
            synchronized (TAG) {
                if(instance == null) {
                    instance = new FacebookHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The SDK is initialized with the application context before the CallbackManager is created;
     * the permissions list comes from Arrays.asList, so it is fixed-size.
     */
    private FacebookHelper() {
        FacebookSdk.sdkInitialize(AppContextHolder.getAppContext());
        callbackManager = CallbackManager.Factory.create();
        permissions = Arrays.asList("public_profile", "user_friends", "email");
    }

    //分享链接
    public static void showInviteDialog(Activity activity, String applinkUrl, String previewImageUrl) {
        // When the invite dialog cannot be shown this returns silently, so the caller gets no
        // feedback.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(applinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(activity, content);
        }
    }

    /**
     * First tries the Facebook app's share handler by explicit component name; if starting it
     * throws, for example because no such activity exists, it opens the web sharer in a browser
     * instead, with url appended as given: url "x" becomes ".../sharer.php?u=x".
     */
    public static void shareToFacebook(Context context, String url){
        try {
            Intent shareIntent = new Intent();
            shareIntent.setClassName("com.facebook.katana", "com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
            Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            context.startActivity(intent);
        }
    }

    public static void openFacebookPage(Context context, String pageID, String pageName){
        Uri uri;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://page/" + pageID);
        } catch (Exception ex){
            uri = Uri.parse("https://www.facebook.com/" + pageName);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * All three server outcomes end here, and the waiting dialog is dismissed first on every path.
     * data is read only when httpRet is true and rcode is 0, because the error paths pass null.
     */
    private void handleLoginResult(HttpOpenLoginAccount.Data data, int rcode, FacebookLoginCallback callback, boolean httpRet){
        WaitingDialog.dismissWaiting();

        // A transport failure shows the network error and returns before rcode is looked at.
        if(!httpRet) {
            // 网络连接失败
            ToastUtil.showToast(R.string.error_net);
            return;
        }

        if(rcode != 0) {
            // Server codes 1, 2 and 3 map to specific messages; any other non-zero code, for
            // example 7, shows the unknown-error text followed by " code: 7".
            if(rcode == 1) {
                ToastUtil.showToast(R.string.account_open_type_unsupport);
            }else if(rcode == 2) {
                ToastUtil.showToast(R.string.account_auth_token_expired);
            }else if(rcode == 3) {
                ToastUtil.showToast(R.string.account_account_locked);
            }else {
                ToastUtil.showToast(AppContextHolder.getAppContext().getString(R.string.error_tips_unknow) + " code: " + rcode);
            }
            return;
        }

        // The session is saved before the flags are set and before the callback runs, so the
        // callback already sees a logged-in state.
        UserAccountManager.getInstance().saveUserState(data.userInfo, data.sessionID, data.sessionToken, data.salt);
        UserAccountManager.getInstance().firstLogin = data.firstLogin;
        UserAccountManager.getInstance().integrated = data.isIntegrated;

        if(callback != null) {
            callback.onLoginSuccess();
        }
    }

    /**
     *
     * @param token token info from facebook
     */
    private void loginWithToken(String token, final FacebookLoginCallback callback) {
        // A null or empty token returns before the waiting dialog is shown, so nothing needs to be
        // dismissed.
        if(TextUtils.isEmpty(token)) {
            Logger.logError("token is empty");
            return;
        }

        // handleLoginResult dismisses this dialog, and every listener method below calls it.
        WaitingDialog.showWaiting(BaseActivity.getTopActivity());

        HttpOpenLoginAccount.OpenLoginRequest request = new HttpOpenLoginAccount.OpenLoginRequest();
        // The Facebook login sends openType 0, which differs from every OpenLoginType constant.
        request.openType = 0;
        request.accessToken = token;

        (new HttpOpenLoginAccount()).execute(request, new ResponseListener<HttpOpenLoginAccount.Data>() {
            @Override
            public void onBizError(int code, String msg) {
                // Business errors pass httpRet true so that handleLoginResult maps the server code
                // to a message.
                handleLoginResult(null, code, callback, true);
            }

            @Override
            public void onSuccess(HttpOpenLoginAccount.Data obj) {
                handleLoginResult(obj, 0, callback, true);
            }

            @Override
            public void onHttpError(int errorNo, String strMsg) {
                // HTTP errors pass httpRet false, so errorNo is never shown.
                handleLoginResult(null, errorNo, callback, false);
            }
        });
    }

    /**
     * After release a later getInstance builds a new helper and initializes the SDK again.
     */
    public static void release() {
        if(instance != null) {
            instance.clear();
            instance = null;
        }
    }

    private void clear() {
        callbackManager = null;
        permissions = null;
    }

    /**
     * Without this forwarding from the host activity, the FacebookCallback registered in
     * setupLoginButton never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setupLoginButton(View button, final FacebookLoginCallback callback) {
        // The anonymous callback captures the caller's callback and hands it to loginWithToken
        // once the SDK reports success.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The raw access token is written to the debug log.
                        Logger.logDebug("AccessToken=" + loginResult.getAccessToken().getToken());

                        String token = loginResult.getAccessToken().getToken();
                        loginWithToken(token, callback);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only logs: no toast is shown and the caller's callback is not
                        // invoked.
                        Logger.logDebug("onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // SDK errors are logged only, with no user-facing message.
                        Logger.logException(exception);
                    }
                });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsEvents.logPageLogin("Facebook");

                // Login starts from the current top activity rather than from the button's
                // context, and it uses the permissions list built in the constructor.
                LoginManager.getInstance().logInWithReadPermissions(BaseActivity.getTopActivity(), permissions);
            }
        });
    }

}
