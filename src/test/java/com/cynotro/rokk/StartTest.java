package com.cynotro.rokk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.cynotro.push.util.NotificationHelper;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.BootFlashInfo;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.friend.FriendRequestActivty;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.tool.cache.preference.BootFlashPreference;
import com.cynotro.rokk.tool.cache.table.ChatMsgDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: BrotherApplication, the splash (with the boot flash the server has), the home page,
 * and the login screen when no session is stored; with a stored session the home page starts the
 * session: config, MQTT on the user's topic, push token, online and keep-alive reach the server,
 * and a message the server publishes reaches the app. A flash image that comes late opens nothing.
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

    /** A flash image that comes only after the splash has moved on opens no second home page. */
    @Test
    public void lateFlashImageOpensNoSecondHomePage() throws Exception {
        try (ServerSocket images = new ServerSocket(0)) {
            CountDownLatch release = new CountDownLatch(1);
            Thread server = new Thread(() -> {
                try (Socket socket = images.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 100\r\n\r\n".getBytes());
                    // a byte each half second keeps the download going until it is released
                    int sent = 0;
                    for (; sent < 99 && !release.await(500, TimeUnit.MILLISECONDS); sent++) {
                        out.write(0);
                        out.flush();
                    }
                    out.write(new byte[100 - sent]);
                    out.flush();
                } catch (Exception e) {
                    // the app has dropped the download
                }
            });
            server.setDaemon(true);
            server.start();
            BootFlashInfo flash = new BootFlashInfo();
            flash.imageUrl = "http://localhost:" + images.getLocalPort() + "/f2.png";
            flash.startTime = System.currentTimeMillis() - 1000;
            flash.endTime = flash.startTime + 3600000;
            BootFlashPreference.saveBootFlashInfo(RuntimeEnvironment.getApplication(), flash);

            host.launch();
            assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000));
            release.countDown();
            Thread.sleep(1000);
            host.run(1000);
            assertEquals(Arrays.asList(LoadingActivity.class, HomePageActivity.class, LoginActivity.class),
                    AppHost.classes(host.reached()));
        }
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
