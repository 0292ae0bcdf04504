/*
 * Covers the settings screen, which is reached from the Me tab through the left title text. The
 * tests share the field `ann`: it is set either by `settings()` or directly by a test, and
 * `block()` sends its request as that user. Links to other apps are checked by watching
 * `host.toOtherApps` grow by one intent per tap. In-app pages are checked through `host.follow()`
 * and `host.top()`. The push switches are verified three ways: in the server's log lines, on
 * reopening the screen, and after a process restart.
 */
package com.cynotro.rokk.profilepage;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static com.cynotro.rokk.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.cynotro.common.view.SwitchButton;
import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.user.HttpGetBlockUser;
import com.cynotro.rokk.webview.SimpleWebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings from the Me tab: the follow rows of the social apps the device has and the links,
 * each handed on as a VIEW intent; feedback sent (an empty one is not); a push setting changed
 * reaching the server and still set on return and after a restart; the users blocked shown, a
 * page at a time.
 */
public class SettingsTest extends AppTest {

    /**
     * Must be assigned before `block()` runs, because `block()` sends its request on this user's
     * behalf.
     */
    private HttpEmailLoginAccount.Data ann;

    @Test
    public void followRowsAndLinksOpenOtherApps() throws Exception {
        // The four packages are installed so their follow rows are shown and open the app by its
        // own URI scheme.
        for (String app : new String[] {"com.facebook.katana", "com.twitter.android", "com.sina.weibo", "com.instagram.android"}) {
            host.installApp(app);
        }
        Activity settings = settings();
        // The screen shows the app's version name as read from the package manager.
        assertTrue(texts(settings).contains(settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName));
        assertView(settings, R.id.like_on_facebook_text, "fb://page/1000000000000002", null);
        assertView(settings, R.id.follow_on_twitter, "twitter://user?user_id=1000000003", null);
        assertView(settings, R.id.like_on_weibo_text, "sinaweibo://userinfo?uid=1000000001", null);
        // The only row whose intent names a target package. The other rows are checked with a
        // `null` package.
        assertView(settings, R.id.follow_on_instagram, "https://www.instagram.com/exampleaccount", "com.instagram.android");
        // The rating link is built from the app's own package name.
        assertView(settings, R.id.score_us, "market://details?id=" + settings.getPackageName(), null);

        tap(settings.findViewById(R.id.about_rokk_text));
        host.follow();
        assertTrue(host.top() instanceof SimpleWebviewActivity);
        WebView about = host.top().findViewById(R.id.webview);
        // Only the start of the loaded URL is compared.
        assertTrue(shadowOf(about).getLastLoadedUrl().startsWith("http://www.app-site.example/about.html"));
    }

    @Test
    public void feedbackSentButNotEmpty() throws Exception {
        Activity settings = settings();
        tap(settings.findViewById(R.id.contact_us_text));
        host.follow();
        Activity contact = host.top();
        EditText text = contact.findViewById(R.id.contact_us_content_edt);
        // A text of spaces only. After half a second the server still has no feedback, so blank
        // input is not sent.
        type(text, "   ");
        tap(contact.findViewById(R.id.contact_us_send_btn));
        host.run(500);
        assertTrue(host.server.feedback().isEmpty());

        type(text, "Love the masks");
        tap(contact.findViewById(R.id.contact_us_send_btn));
        // The field being emptied marks a finished send, and the toast and the server's list are
        // checked after it.
        assertTrue(host.runUntil(() -> text.getText().length() == 0, 5000));
        assertEquals(contact.getString(R.string.contact_success), ShadowToast.getTextOfLatestToast());
        // Exactly one entry, formatted by the server's list as "[userID: text]".
        assertEquals("[" + ann.userInfo.userID + ": Love the masks]", host.server.feedback().toString());
    }

    @Test
    public void pushSettingKeptOnReturnAndAfterRestart() throws Exception {
        Activity settings = settings();
        SwitchButton messages = pushSettings(settings);
        // Private message pushes start out switched on.
        assertTrue(messages.isChecked());
        tap(messages);
        // Leaving the push screen by the title's back button is what sends the change. The
        // expected log line records `private=0`, with `friend` still 1.
        tap(host.top().findViewById(R.id.titlebar_left));
        String saved = "push config user=" + ann.userInfo.userID + " private=0 friend=1";
        assertTrue(host.runUntil(() -> host.top() == settings && host.server.logLines().contains(saved), 5000));
        assertFalse(pushSettings(settings).isChecked());

        AppHost.restartProcess();
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 10000));
        // Gives the relaunched home page a second before the settings are opened again.
        host.run(1000);
        Activity again = settings((HomePageActivity) host.top());
        assertFalse(pushSettings(again).isChecked());
        // The friend request switch is still on, so only the switch that was tapped changed.
        assertTrue(((SwitchButton) host.top().findViewById(R.id.push_switcher_request)).isChecked());
    }

    @Test
    public void blockListShowsTheBlockedUsers() throws Exception {
        HttpEmailLoginAccount.Data bob = host.otherUser("Bob", 0, false);
        HttpEmailLoginAccount.Data cara = host.otherUser("Cara", 1, false);
        ann = host.otherUser("Ann", 1, false);
        // On Ann's other device: Bob and Cara blocked, then Cara unblocked.
        block(bob, HttpGetBlockUser.BLOCK_ACTION_BLOCK);
        block(cara, HttpGetBlockUser.BLOCK_ACTION_BLOCK);
        // Blocking and then unblocking Cara leaves Bob as the only blocked user.
        block(cara, HttpGetBlockUser.BLOCK_ACTION_UNBLOCK);
        Activity settings = settings(host.startSignedIn(ann));
        tap(settings.findViewById(R.id.block_user_list_text));
        host.follow();
        RecyclerView list = host.top().findViewById(R.id.block_list_view);
        assertTrue(host.runUntil(() -> list.getChildCount() == 1, 5000));
        // `texts` ends each row's text with a newline.
        assertEquals("Bob\n", texts(list));
    }

    /** Over two pages of blocked users come a page at a time, as the list is scrolled to its end. */
    @Test
    public void blockListLoadsPageAfterPage() throws Exception {
        ann = host.otherUser("Ann", 1, false);
        // 61 blocked users make pages of 30, 30 and 1, so three loads are needed.
        for (int i = 0; i < 61; i++) {
            block(host.signUpByEmail("user" + i + "@example.com", "secret"), HttpGetBlockUser.BLOCK_ACTION_BLOCK);
        }
        tap(settings(host.startSignedIn(ann)).findViewById(R.id.block_user_list_text));
        host.follow();
        RecyclerView list = host.top().findViewById(R.id.block_list_view);
        for (int count : new int[] {30, 60, 61}) {
            assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == count, 5000));
            // Scrolling far past the end asks for the next page. After the last count (61) the
            // scroll has nothing more to load.
            list.scrollBy(0, 100000);
        }
    }

    private void block(HttpEmailLoginAccount.Data user, int type) throws Exception {
        HttpGetBlockUser.GetBlockUserParam param = new HttpGetBlockUser.GetBlockUserParam();
        param.blockUserId = user.userInfo.userID;
        param.type = type;
        host.call(ann, new HttpGetBlockUser(), param);
    }

    /** Ann signed in, on the settings screen. */
    private Activity settings() throws Exception {
        ann = host.otherUser("Ann", 1, false);
        return settings(host.startSignedIn(ann));
    }

    /** Me, then the settings button. */
    private Activity settings(HomePageActivity home) throws Exception {
        tap(home.findViewById(R.id.home_profile));
        host.run(300);
        tap(home.findViewById(R.id.left_text));
        host.follow();
        assertTrue(host.top() instanceof SettingActivity);
        return host.top();
    }

    /** The push settings screen from the settings; returns its private messages switch. */
    private SwitchButton pushSettings(Activity settings) {
        tap(settings.findViewById(R.id.push_message_coinfig_text));
        host.follow();
        assertTrue(host.top() instanceof PushMessageConfigActivity);
        return host.top().findViewById(R.id.push_switcher_message);
    }

    /** The row is shown, and a tap on it hands a VIEW intent of the URI (to the package) to another app. */
    private void assertView(Activity settings, int row, String uri, String pkg) {
        // The size is recorded first, so exactly one new intent must be added and it sits at index
        // `before`.
        int before = host.toOtherApps.size();
        tap(settings.findViewById(row));
        host.follow();
        assertEquals(before + 1, host.toOtherApps.size());
        Intent intent = host.toOtherApps.get(before);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
        assertEquals(pkg, intent.getPackage());
    }
}
