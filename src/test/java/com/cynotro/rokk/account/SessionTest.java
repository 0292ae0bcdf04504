package com.cynotro.rokk.account;

import static com.cynotro.rokk.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.account.HttpGetUserInfo;
import com.cynotro.rokk.tool.cache.preference.UserStatePreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions against the stand-in server: a login stored by UserAccountManager outlives the
 * process until logout, and a kicked or expired session reaches SessionStatusChecker, which
 * clears the stored state and tells the listeners; on the home page, the next keep-alive ends
 * such a session on the login screen.
 */
public class SessionTest extends AppTest {

    private final List<String> events = new ArrayList<>();
    private final List<String> outcome = new ArrayList<>();

    /** Signs in through the app's email login protocol and stores the session as the screens do. */
    private String login(int type) throws Exception {
        HttpEmailLoginAccount.Data data = host.emailAccount(type, "ann@example.com", "secret1");
        UserAccountManager.getInstance().saveUserState(data.userInfo, data.sessionID, data.sessionToken, data.salt);
        return data.userInfo.userID;
    }

    /** A signed call with the stored session: "success" or "biz <rtn>". */
    private String getUserInfo(String user) throws Exception {
        outcome.clear();
        HttpGetUserInfo.UserInfoRequest request = new HttpGetUserInfo.UserInfoRequest();
        request.targetUID = user;
        new HttpGetUserInfo().execute(request, new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType result) {
                outcome.add("success");
            }

            @Override
            public void onBizError(int code, String msg) {
                outcome.add("biz " + code);
            }

            @Override
            public void onHttpError(int code, String msg) {
                outcome.add("http " + code);
            }
        });
        // SessionStatusChecker acts 100 ms after the reply
        assertTrue(host.runUntil(() -> !outcome.isEmpty(), 5000));
        host.run(300);
        return outcome.get(0);
    }

    private void listen() {
        UserAccountManager.getInstance().addStateListener(new UserAccountManager.AccountStateListener() {
            @Override
            public void onLogin() {
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onKicked() {
                events.add("kicked");
            }

            @Override
            public void onSessionExpired() {
                events.add("expired");
            }
        });
    }

    private static void assertSignedOut() {
        assertFalse(UserAccountManager.getInstance().isLogined());
        assertFalse(UserStatePreference.isLogined(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void storedLoginOutlivesTheProcessUntilLogout() throws Exception {
        String user = login(HttpEmailLoginAccount.EmailLoginRequest.TYPE_REGISTER);
        AppHost.restartProcess();

        // as the home page does at its start
        UserAccountManager manager = UserAccountManager.getInstance();
        manager.registerSyncListener();
        assertFalse(manager.isLogined());
        assertTrue(manager.isLoginValid());
        assertEquals(user, manager.getUserId());
        assertEquals("success", getUserInfo(user));

        manager.notifyUserLogout();
        AppHost.restartProcess();
        assertFalse(UserAccountManager.getInstance().isLoginValid());
    }

    @Test
    public void kickedAndExpiredSessionsSignOut() throws Exception {
        String user = login(HttpEmailLoginAccount.EmailLoginRequest.TYPE_REGISTER);
        listen();
        // the same user signs in elsewhere: this session is kicked
        host.emailAccount(HttpEmailLoginAccount.EmailLoginRequest.TYPE_LOGIN, "ann@example.com", "secret1");
        assertEquals("biz 9999", getUserInfo(user));
        assertEquals("[kicked]", events.toString());
        assertSignedOut();

        login(HttpEmailLoginAccount.EmailLoginRequest.TYPE_LOGIN);
        host.server.expireSession(user);
        assertEquals("biz 9999", getUserInfo(user));
        assertEquals("[kicked, expired]", events.toString());
        assertSignedOut();
    }

    @Test
    public void kickedSessionEndsOnLoginScreenThenSignsInAgain() throws Exception {
        String user = home();
        // the same user signs in elsewhere: the next keep-alive finds this session kicked
        host.emailAccount(HttpEmailLoginAccount.EmailLoginRequest.TYPE_LOGIN, "ann@example.com", "secret1");
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 15000));
        assertEquals(host.top().getString(R.string.account_kicked), ShadowToast.getTextOfLatestToast());
        assertFalse(host.server.isSubscribed(user));

        host.run(1000);
        tap(host.top().findViewById(R.id.login_more_options_btn));
        tap(host.top().findViewById(R.id.qq_login_image));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity
                && host.server.isSubscribed(UserAccountManager.getInstance().getUserId()), 15000));
    }

    @Test
    public void expiredSessionEndsOnLoginScreen() throws Exception {
        String user = home();
        host.server.expireSession(user);
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 15000));
        assertEquals(host.top().getString(R.string.account_session_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(host.server.isSubscribed(user));
        assertSignedOut();
    }

    /** The home page of a session stored by an earlier sign-in, with the sign-in apps installed. */
    private String home() throws Exception {
        String user = login(HttpEmailLoginAccount.EmailLoginRequest.TYPE_REGISTER);
        AppHost.restartProcess();
        host.installSignInApps();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity && host.server.isSubscribed(user), 10000));
        return user;
    }
}
