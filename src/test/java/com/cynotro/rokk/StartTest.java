package com.cynotro.rokk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.cynotro.push.util.NotificationHelper;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.friend.FriendRequestActivty;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.tool.cache.table.ChatMsgDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The start: BrotherApplication, the splash (with the boot flash the server has), the home page,
 * and the login screen when no session is stored; with a stored session the home page starts the
 * session: config, MQTT on the user's topic, push token, online and keep-alive reach the server,
 * and a message the server publishes reaches the app.
 */
public class StartTest extends AppTest {

    @Test
    public void withoutSessionEndsOnLoginAndKeepsTheBootFlashForTheNextStart() throws Exception {
        long now = System.currentTimeMillis();
        host.server.setBootFlash("f1", host.server.baseUrl() + "/flash/f1.png", now - 1000, now + 3600000);

        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000));
        assertEquals(Arrays.asList(LoadingActivity.class, HomePageActivity.class, LoginActivity.class),
                AppHost.classes(host.reached()));
        String texts = AppHost.texts(host.top());
        assertTrue(texts, texts.contains("Sign in with Facebook") && texts.contains("Sign in with phone"));

        // The next start shows the flash.
        host.close();
        host = new AppHost();
        assertEquals(View.VISIBLE, host.launch().findViewById(R.id.splash_image).getVisibility());
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000));
    }

    /** Started from a push notification (a friend request), which the home page then opens. */
    @Test
    public void withStoredSessionEndsOnHomeWithConfigAndMqtt() throws Exception {
        HttpEmailLoginAccount.Data login = host.signUpByEmail("ann@example.com", "secret1");
        UserAccountManager.getInstance().saveUserState(login.userInfo, login.sessionID, login.sessionToken, login.salt);
        AppHost.restartProcess();

        Context app = RuntimeEnvironment.getApplication();
        host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(NotificationHelper.EXTRA_PUSH, "{\"msgType\":5,\"msgTitle\":\"Rokk\",\"msgDesc\":\"Bob wants to be friends\"}"));
        String user = login.userInfo.userID;
        assertTrue(host.runUntil(() -> host.server.isSubscribed(user), 10000));
        host.settle(500, 5000);
        assertEquals(Arrays.asList(LoadingActivity.class, HomePageActivity.class, FriendRequestActivty.class),
                AppHost.classes(host.reached()));
        assertTrue(host.server.logLines().contains("online user=" + user));
        assertTrue(host.server.logLines().toString().contains("config fetched user=" + user));
        assertTrue(host.server.logLines().toString().contains("push token user=" + user + " type=2"));
        assertTrue(host.server.logLines().contains("keep-alive user=" + user));

        // A chat message the server publishes on the user's topic reaches MessageDispatcher,
        // whose listener (the message tab) stores it.
        host.server.publish(user, "{\"msgType\":6,\"msgID\":\"7\",\"msgTime\":" + System.currentTimeMillis()
                + ",\"privateMsgInfo\":{\"type\":1,\"content\":\"hi Ann\",\"userInfo\":{\"userID\":\"bob\"}}}");
        assertTrue(host.runUntil(() -> !ChatMsgDao.getInstance().listByTag("bob").isEmpty(), 5000));
        assertEquals("hi Ann", ChatMsgDao.getInstance().listByTag("bob").get(0).content);
    }
}
