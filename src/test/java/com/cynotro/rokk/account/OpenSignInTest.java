package com.cynotro.rokk.account;

import static com.cynotro.rokk.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.tool.cache.preference.UserStatePreference;
import com.cynotro.rokk.wxapi.WXEntryActivity;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in through another service, tapped on the login screen as a new user would: the service's
 * authorisation (its app, or its SDK's screen), the server's open login, then the home page with
 * the session started. A cancelled authorisation, or an account the server refuses, stays on the
 * login screen.
 */
public class OpenSignInTest extends AppTest {

    @Test
    public void facebookSignInEndsOnHome() throws Exception {
        String user = signIn(R.id.facebook_login_btn, false);
        assertTrue(AppHost.classes(host.reached()).contains(FacebookActivity.class));

        // Again after a logout, with the Facebook token kept: the same user.
        host.logOut();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
        host.run(1000);
        assertEquals(user, signIn(R.id.facebook_login_btn, false));
    }

    @Test
    public void qqSignInEndsOnHome() throws Exception {
        signIn(R.id.qq_login_image, true);
    }

    @Test
    public void wechatSignInEndsOnHome() throws Exception {
        signIn(R.id.wechat_login_image, false);
        assertTrue(AppHost.classes(host.reached()).contains(WXEntryActivity.class));
    }

    @Test
    public void twitterSignInEndsOnHome() throws Exception {
        signIn(R.id.twitter_login_image, true);
    }

    @Test
    public void weiboSignInEndsOnHome() throws Exception {
        signIn(R.id.weibo_login_image, true);
    }

    @Test
    public void cancelledOrRefusedSignInStaysOnLoginScreen() throws Exception {
        LoginActivity login = launch();
        host.facebookAllows(false);
        tap(login.findViewById(R.id.facebook_login_btn));
        host.run(1000);
        tap(login.findViewById(R.id.login_more_options_btn));
        tap(login.findViewById(R.id.qq_login_image));
        answer(DialogInterface.BUTTON_NEGATIVE);
        host.run(1000);
        assertSame(login, host.top());
        assertFalse(UserAccountManager.getInstance().isLoginValid());

        // The same Twitter account again is the same user: locked meanwhile, it is refused.
        String user = signIn(R.id.twitter_login_image, true);
        String locked = host.top().getString(R.string.account_account_locked);
        host.logOut();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 5000));
        host.server.lockUser(user);
        host.run(1000);
        tap(host.top().findViewById(R.id.login_more_options_btn));
        tap(host.top().findViewById(R.id.twitter_login_image));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> locked.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.top() instanceof LoginActivity && !UserAccountManager.getInstance().isLoginValid());
    }

    /** The app started with the sign-in apps installed; the login screen once the user has read it. */
    private LoginActivity launch() throws Exception {
        host.installSignInApps();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000));
        host.run(1000);
        return (LoginActivity) host.top();
    }

    /** Taps the button (and Allow in the service's authorisation), then waits for the started session. */
    private String signIn(int button, boolean authorise) throws Exception {
        LoginActivity login = host.top() instanceof LoginActivity ? (LoginActivity) host.top() : launch();
        if (!login.findViewById(button).isShown()) {
            tap(login.findViewById(R.id.login_more_options_btn));
        }
        tap(login.findViewById(button));
        host.follow();
        if (authorise) {
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity
                && host.server.isSubscribed(UserAccountManager.getInstance().getUserId()), 15000));
        String user = UserAccountManager.getInstance().getUserId();
        assertTrue(UserStatePreference.isLogined(RuntimeEnvironment.getApplication()));
        assertTrue(host.server.logLines().contains("login user=" + user + " via /user/openLoginAccount (new user)"));
        assertTrue(host.server.logLines().toString().contains("config fetched user=" + user));
        return user;
    }

    private void answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(which));
    }
}
