/*
 * Checks what the app does while it is not in the foreground. Each test signs Ann in, puts the app
 * in the background with `host.leaveApp()`, and causes events on the server: a message, a friend
 * application, or raw pushes. It waits for notifications with `notificationsUpTo`, taps them, and
 * polls for the activity expected on top. The push card tests register the card on the server
 * before sign-in. The shortcut and badge checks read the broadcasts recorded by Robolectric's
 * shadow application, after a launcher that takes badge counts has been registered in the package
 * manager.
 */
package com.cynotro.rokk.push;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static com.cynotro.rokk.profilepage.MeTabTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.HttpSetPushConfig;
import com.cynotro.rokk.LoadingActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.PushConfig;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.homepage.friend.FriendRequestActivty;
import com.cynotro.rokk.homepage.message.MessageChatActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.friend.HttpApplyFriend;
import com.cynotro.rokk.webview.SimpleWebviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What reaches Ann while the app is not on screen: pushes the stand-in server sends to the device
 * token her app uploaded (a private message, a friend request; none of an unknown or
 * missing type opens anything), the push card on the home page, the launcher shortcut and the
 * unread badge.
 */
public class PushTest extends AppTest {

    @Test
    public void pushesShowNotificationsThatOpenTheirScreens() throws Exception {
        HttpEmailLoginAccount.Data bob = host.otherUser("Bob", 0, true);
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, true);
        host.startSignedIn(ann);
        host.run(500);
        host.leaveApp();

        host.sendMessage(bob, ann, "Are you up?");
        // Waits until at least one notification is shown and takes the first.
        Notification message = notification(1);
        // The custom content view is inflated with `apply` so its texts can be read.
        assertEquals("Bob\nAre you up?\n", texts(message.contentView.apply(RuntimeEnvironment.getApplication(), null)));
        // Tapping opens the loading screen first, and the chat with Bob comes up only after it.
        assertTrue(host.tapNotification(message) instanceof LoadingActivity);
        assertTrue(host.runUntil(() -> host.top() instanceof MessageChatActivity, 10000));
        // The chat partner is read from the `user_info` extra of the chat's intent.
        UserInfo with = (UserInfo) host.top().getIntent().getSerializableExtra("user_info");
        assertEquals(bob.userInfo.userID, with.userID);
        host.leaveApp();

        HttpApplyFriend.ApplyFriendRequest request = new HttpApplyFriend.ApplyFriendRequest();
        request.targetUserID = ann.userInfo.userID;
        request.sourceType = 1;
        host.call(bob, new HttpApplyFriend(), request);
        // The friend application arrives as the second notification.
        host.tapNotification(notification(2));
        assertTrue(host.runUntil(() -> host.top() instanceof FriendRequestActivty, 10000));
    }

    @Test
    public void pushSettingsAndTypesTheAppDoesNotKnow() throws Exception {
        HttpEmailLoginAccount.Data bob = host.otherUser("Bob", 0, true);
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, true);
        host.startSignedIn(ann);
        // Ann turned private-message pushes off
        HttpSetPushConfig.PushConfigRequest settings = new HttpSetPushConfig.PushConfigRequest();
        settings.pushConfig = new PushConfig();
        settings.pushConfig.isRcvPrivateMsg = 0;
        host.call(ann, new HttpSetPushConfig(), settings);
        host.sendMessage(bob, ann, "Hidden");
        host.run(1000);
        // After a second, no notification has been shown: Bob's message was not pushed while
        // private message pushes were off.
        assertEquals(0, host.notifications().size());

        host.leaveApp();
        // One push without `msgType` and one of type "42". `sendPush` returning true shows each
        // was accepted for delivery.
        assertTrue(host.server.sendPush(ann.userInfo.userID, push(null, "Hello", "No type")));
        assertTrue(host.server.sendPush(ann.userInfo.userID, push("42", "Hello", "Unknown type")));
        // Each of the two notifications must open the home page and leave it on top a second
        // later.
        for (Notification notification : notificationsUpTo(2)) {
            host.tapNotification(notification);
            assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity, 10000));
            host.run(1000);
            assertTrue(host.top() instanceof HomePageActivity);
            host.leaveApp();
        }
    }

    @Test
    public void pushCardShowsOnceAndOpensItsPage() throws Exception {
        host.server.addPushCard("{\"type\":4,\"title\":\"Summer\",\"imageUrl\":\"" + host.server.baseUrl()
                + "/rokkdata/mask/m102.png\",\"buttonAndroidUrl\":\"" + host.server.baseUrl() + "/summer\"}");
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, true);
        host.startSignedIn(ann);
        // The card is shown as a dialog shortly after sign-in.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.img_image));
        host.follow();
        assertTrue(host.top() instanceof SimpleWebviewActivity);
        // The page opened is the card's `buttonAndroidUrl`, passed as the `URL` extra.
        assertEquals(host.server.baseUrl() + "/summer", host.top().getIntent().getStringExtra("URL"));

        Dialog shown = ShadowDialog.getLatestDialog();
        // Ann opens the app again later
        host.leaveApp();
        host.startSignedIn(ann);
        host.run(5000);
        // The latest dialog is still the one from the first session and is no longer showing, so
        // no second card dialog was created.
        assertTrue(ShadowDialog.getLatestDialog() == shown && !shown.isShowing());
    }

    @Test
    public void pushCardOfUnknownTypeIsNotShown() throws Exception {
        // a card of a kind this version does not know
        host.server.addPushCard("{\"type\":5,\"title\":\"Later\",\"content\":\"A newer card\"}");
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, true);
        HomePageActivity homePage = host.startSignedIn(ann);
        host.run(5000);
        // The home page is still on top and not finishing, so an unknown card type opens nothing
        // and does not close the page.
        assertTrue(host.top() == homePage && !homePage.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shortcutInstalledAndBadgeFollowsUnreadCount() throws Exception {
        // the phone's launcher takes badge counts
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A `ResolveInfo` for the `HOME` intent, so the app finds a default launcher to address.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, launcher);
        ComponentName badges = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(badges);
        // The launcher's receiver accepts `BADGE_COUNT_UPDATE`.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForReceiver(badges,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        HttpEmailLoginAccount.Data bob = host.otherUser("Bob", 0, true);
        HttpEmailLoginAccount.Data ann = host.otherUser("Ann", 1, true);
        HomePageActivity homePage = host.startSignedIn(ann);
        List<Intent> shortcuts = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
        // Exactly one shortcut install broadcast is expected, and its intent must open
        // `LoadingActivity`.
        assertEquals(1, shortcuts.size());
        Intent opens = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(homePage, LoadingActivity.class), opens.getComponent());

        // the Messages list has loaded before Bob writes
        assertTrue(host.runUntil(() -> host.server.logLines().stream()
                .anyMatch(line -> line.startsWith("read user=" + ann.userInfo.userID + " type=3 ")), 5000));
        host.sendMessage(bob, ann, "One");
        // One unread message sets the badge to 1, and opening that chat brings it back to 0.
        assertTrue(host.runUntil(() -> badge() == 1, 5000));
        tap(homePage.findViewById(R.id.home_message));
        RecyclerView list = homePage.findViewById(R.id.message_recycler_view);
        assertTrue(host.runUntil(() -> list.getChildCount() > 0 && texts(list).contains("One"), 5000));
        tap(row(list, "One"));
        assertTrue(host.runUntil(() -> badge() == 0, 5000));
    }

    // ---- helpers

    private static Map<String, String> push(String type, String title, String text) {
        Map<String, String> data = new HashMap<>();
        // A `null` type leaves `msgType` out of the map entirely.
        if (type != null) {
            data.put("msgType", type);
        }
        data.put("msgDisplay", "1");
        data.put("msgTitle", title);
        data.put("msgDesc", text);
        return data;
    }

    /** The n-th notification once it is shown. */
    private Notification notification(int n) throws Exception {
        // `n` counts from 1.
        return notificationsUpTo(n).get(n - 1);
    }

    private List<Notification> notificationsUpTo(int n) throws Exception {
        assertTrue(host.runUntil(() -> host.notifications().size() >= n, 5000));
        return host.notifications();
    }

    private static List<Intent> broadcasts(String action) {
        List<Intent> found = new java.util.ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The count the launcher was told last, -1 before any. */
    private static int badge() {
        List<Intent> counts = broadcasts("android.intent.action.BADGE_COUNT_UPDATE");
        // The combined list holds the standard action's broadcasts first and the other action's
        // after them. A missing `badge_count` extra on the last entry also gives -1.
        counts.addAll(broadcasts("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));
        return counts.isEmpty() ? -1 : counts.get(counts.size() - 1).getIntExtra("badge_count", -1);
    }
}
