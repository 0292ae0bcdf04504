/*
 * Runs the app's real request classes against a JDK `HttpServer` on a free loopback port, which
 * the app is pointed to through the `rokk.server` system property. The server's handler records
 * the method, path, raw query and body of the last request, and answers with whatever `reply()`
 * set. The listener from `recorder()` appends one outcome string. `awaitOutcome` pumps the main
 * looper until that string arrives. `reply()` must be called before each request, because the
 * handler reads `replyBody` directly.
 */
package com.cynotro.rokk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.LoginSession;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.protocol.account.HttpLogoutAccount;
import com.cynotro.rokk.protocol.account.HttpUploadFeedback;
import com.cynotro.rokk.protocol.user.HttpGetBlockList;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * ApiRequest's response handling and request signing, through real protocol classes against a
 * tiny in-test HTTP server that the app reaches through -Drokk.server. Kicked and expired
 * sessions are in account/SessionTest, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolResponseTest {

    private HttpServer server;
    /**
     * These fields are volatile because the server's handler thread writes them and the test
     * thread reads them after the outcome arrives.
     */
    private volatile int replyStatus;
    private volatile String replyBody;
    private volatile String requestMethod, requestPath, requestQuery, requestBody;

    /** Records what the listener was told: "success", "biz <rtn> <msg>" or "http <status>". */
    private final List<String> outcome = new ArrayList<>();
    /**
     * The last result passed to `onSuccess`, checked by the tests after the outcome.
     */
    private Object successData;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestMethod = exchange.getRequestMethod();
            requestPath = exchange.getRequestURI().getPath();
            requestQuery = exchange.getRequestURI().getRawQuery();
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = replyBody.getBytes(StandardCharsets.UTF_8);
            // With `HttpServer`, a length of -1 means no response body, while 0 would mean a
            // chunked body. The empty body of the 500 reply therefore goes out as -1.
            exchange.sendResponseHeaders(replyStatus, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("rokk.server", "http://127.0.0.1:" + server.getAddress().getPort());

        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Clears the `UserAccountManager` singleton through reflection, so no account state from
        // an earlier test in the same JVM is reused.
        Field instance = UserAccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // the session the requests carry (no stored login: that would fetch the upload keys too)
        LoginSession.setSession("salt1", "u1", "sid1", "tok1");
    }

    @After
    public void tearDown() {
        // Removes the property so later tests do not reach this server after it has stopped.
        System.clearProperty("rokk.server");
        server.stop(0);
    }

    private <T extends BaseType> ResponseListener<T> recorder() {
        return new ResponseListener<T>() {
            @Override
            public void onHttpError(int status, String message) {
                outcome.add("http " + status);
            }

            @Override
            public void onBizError(int error, String message) {
                outcome.add("biz " + error + " " + message);
            }

            @Override
            public void onSuccess(T result) {
                successData = result;
                outcome.add("success");
            }
        };
    }

    private void reply(int status, String body) {
        replyStatus = status;
        replyBody = body;
    }

    /** Runs the main looper until the listener has been called. */
    private String awaitOutcome() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // The reply is handled on another thread and delivered on the main looper, so the loop
        // alternates idling the looper with short sleeps, for at most 10 seconds.
        while (outcome.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Exactly one outcome: a second callback for the same request fails the test, and so does
        // none.
        assertEquals(1, outcome.size());
        return outcome.get(0);
    }

    private void blockList() {
        HttpGetBlockList.GetBlockListParam param = new HttpGetBlockList.GetBlockListParam();
        param.baseSortValue = 0;
        // These two values must appear last in the signed query string.
        param.requestCnt = 20;
        new HttpGetBlockList().execute(param, recorder());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, so every digest gives a 32-character string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void successParsesDataAndSignedGetCarriesSession() throws Exception {
        reply(200, "{\"rtn\":0,\"msg\":\"ok\",\"data\":{\"userInfoList\":[{\"userID\":\"u2\"}],\"sortValue\":7,\"isEnd\":1}}");
        blockList();

        assertEquals("success", awaitOutcome());
        HttpGetBlockList.ResultData data = (HttpGetBlockList.ResultData) successData;
        assertEquals("u2", data.userInfoList.get(0).userID);
        assertEquals(7, data.sortValue);

        assertEquals("GET", requestMethod);
        assertEquals("/user/getUserBlockList", requestPath);
        // The key is taken as the last parameter. Everything before `&key=` is the text that was
        // signed.
        int keyAt = requestQuery.lastIndexOf("&key=");
        String signed = requestQuery.substring(0, keyAt);
        assertTrue(signed.contains("&userID=u1&sessionID=sid1&sessionToken=tok1"));
        assertTrue(signed.endsWith("&baseSortValue=0&requestCnt=20"));
        // key = MD5 of the query string followed by the session's salt
        assertEquals(md5(signed + "salt1"), requestQuery.substring(keyAt + 5));
    }

    @Test
    public void signedPostWrapsContentWithRokkKey() throws Exception {
        reply(200, "{\"rtn\":0,\"msg\":\"ok\"}");
        HttpUploadFeedback.UploadFeedbackRequest request = new HttpUploadFeedback.UploadFeedbackRequest();
        request.userID = "u1";
        request.content = "hello";
        new HttpUploadFeedback().execute(request, recorder());

        assertEquals("success", awaitOutcome());
        assertEquals("POST", requestMethod);
        assertEquals("/user/uploadFeedbackInfo", requestPath);
        JSONObject body = new JSONObject(requestBody);
        // Takes the raw text after `"content":` up to the body's final brace, so the signature is
        // checked against the exact bytes sent. This assumes `content` is the last field of the
        // body.
        String content = requestBody.substring(requestBody.indexOf("\"content\":") + "\"content\":".length(), requestBody.length() - 1);
        assertEquals(md5(content + "salt1"), body.getString("rokkKey"));
        assertEquals("hello", body.getJSONObject("content").getString("content"));
        assertEquals("sid1", body.getJSONObject("content").getString("sessionID"));
    }

    @Test
    public void businessErrorHttpErrorAndDataObjectOfUntypedReply() throws Exception {
        reply(200, "{\"rtn\":3,\"msg\":\"no such user\"}");
        blockList();
        assertEquals("biz 3 no such user", awaitOutcome());

        // Cleared between requests, because `awaitOutcome` expects exactly one entry.
        outcome.clear();
        reply(500, "");
        blockList();
        assertEquals("http 500", awaitOutcome());

        // an untyped reply with a data object still succeeds (and one without data, above)
        outcome.clear();
        reply(200, "{\"rtn\":0,\"msg\":\"ok\",\"data\":{}}");
        // The logout request is sent with `null` parameters and parses its reply without a typed
        // result class.
        new HttpLogoutAccount().execute(null, recorder());
        assertEquals("success", awaitOutcome());
        assertNotNull(successData);
    }
}
