package com.cynotro.rokk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.account.HttpGetUserInfo;
import com.cynotro.rokk.tool.cache.preference.UserStatePreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions against the stand-in server: a login stored by UserAccountManager outlives the
 * process until logout, and a kicked or expired session reaches SessionStatusChecker, which
 * clears the stored state and tells the listeners.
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
}
