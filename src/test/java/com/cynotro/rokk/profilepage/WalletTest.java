package com.cynotro.rokk.profilepage;

import static com.cynotro.rokk.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.payment.IabPayActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.webview.JDJSInterface;
import com.cynotro.rokk.webview.SimpleWebviewActivity;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The wallet from the Me tab: the server's pay page in the app's web view; a purchase the page
 * asks for through the rokk_js bridge ends unpaid (the page told, no gold), one asked for in
 * another session is ignored; the transactions page behind the title's right button; the system
 * messages page of the Messages tab, whose requests the bridge signs.
 */
public class WalletTest extends AppTest {

    @Test
    public void purchaseFromWalletPageEndsUnpaid() throws Exception {
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, false);
        HomePageActivity home = host.startSignedIn(ann);
        tap(home.findViewById(R.id.home_profile));
        host.run(300);
        tap(home.findViewById(R.id.right_text));
        host.follow();
        Activity wallet = host.top();
        assertTrue(wallet instanceof WalletActivity);
        WebView web = wallet.findViewById(R.id.webview);
        String page = page(web, "/payPage/wallet");
        assertTrue(page.contains("Gold: 0"));

        // The page's buy button, as its script would call the bridge.
        Matcher buy = Pattern.compile("rokk_js\\.buyProduct\\('(\\w+)', '(\\w+)'\\)").matcher(page);
        assertTrue(page, buy.find());
        JDJSInterface bridge = (JDJSInterface) shadowOf(web).getJavascriptInterface(JDJSInterface.INTERFACE_NAME);
        bridge.buyProduct("another" + buy.group(1), buy.group(2));
        host.follow();
        assertFalse(host.reached().stream().anyMatch(a -> a instanceof IabPayActivity));
        bridge.buyProduct(buy.group(1), buy.group(2));
        host.follow();
        assertTrue(host.runUntil(() -> host.top() == wallet, 5000));
        assertTrue(host.reached().stream().anyMatch(a -> a instanceof IabPayActivity));
        assertEquals("orderState('" + buy.group(2) + "', '', '1')", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(host.server.userInfo(ann.userInfo.userID).contains("\"gold\":0,"));
        assertTrue(page(web, "/payPage/wallet").contains("Gold: 0"));

        tap(wallet.findViewById(R.id.titlebar_right));
        host.follow();
        assertTrue(host.top() instanceof SimpleWebviewActivity && !(host.top() instanceof WalletActivity));
        assertTrue(page(host.top().findViewById(R.id.webview), "/payPage/transaction").contains("No transactions"));
        tap(host.top().findViewById(R.id.titlebar_left));
        assertTrue(host.runUntil(() -> host.top() == wallet, 3000));
        assertTrue(AppHost.texts(wallet).contains(wallet.getString(R.string.wallet)));
    }

    @Test
    public void systemMessagesPageFromMessagesTab() throws Exception {
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, false);
        HomePageActivity home = host.startSignedIn(ann);
        tap(home.findViewById(R.id.home_message));
        host.run(300);
        tap(home.findViewById(R.id.message_rokk_msg_layout));
        host.follow();
        assertTrue(host.top() instanceof SimpleWebviewActivity);
        WebView web = host.top().findViewById(R.id.webview);
        assertTrue(page(web, "/payPage/systemMessage").contains("0 new messages"));
        // the page gets the signed common parameters also when it adds none of its own
        JDJSInterface bridge = (JDJSInterface) shadowOf(web).getJavascriptInterface(JDJSInterface.INTERFACE_NAME);
        assertTrue(bridge.getHttpParameters(ann.sessionID, "").contains("userID=" + ann.userInfo.userID + "&"));
    }

    /** The page the web view loaded, which must be the server's page at the path, as the web view gets it. */
    private String page(WebView web, String path) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(host.server.baseUrl() + path + "?"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
