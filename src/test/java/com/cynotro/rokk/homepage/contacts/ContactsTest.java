package com.cynotro.rokk.homepage.contacts;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.protocol.account.HttpEmailLoginAccount;
import com.cynotro.rokk.protocol.user.HttpGetInviteCode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The device's contacts: on the contacts screen (from the friends screen) the address book goes to
 * the server, a contact who is a user is asked as a friend and another is invited by SMS with the
 * user's invite code; on the Messages tab the first contact gets an invite, and the row opens the
 * list of all contacts to invite from.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest extends AppTest {

    private HttpEmailLoginAccount.Data ann;
    private HomePageActivity home;

    @Test
    public void contactsScreenAsksUsersAndInvitesOthers() throws Exception {
        String bob = host.phoneAccount("+447700900123");
        start();
        tap(home.findViewById(R.id.message_titlebar).findViewById(R.id.titlebar_right));
        host.follow();
        tap(host.top().findViewById(R.id.friend_contacts));
        host.follow();
        RecyclerView rows = host.top().findViewById(R.id.contacts_recycler);
        assertTrue(host.runUntil(() -> host.server.logLines().contains("address book user=" + ann.userInfo.userID + ": 2 numbers"), 5000));
        host.run(1000);

        tap(row(rows, "Bob Mobile").findViewById(R.id.contact_add_btn));
        assertTrue(host.runUntil(() -> host.server.logLines().toString().contains("type=2 from " + ann.userInfo.userID + " to " + bob), 5000));
        tap(row(rows, "Zed").findViewById(R.id.contact_add_btn));
        host.follow();
        assertInvited("+447700900999");
    }

    @Test
    public void messagesTabInvitesContacts() throws Exception {
        start();
        View row = home.findViewById(R.id.contacts_item_layout);
        assertTrue(texts(row).contains("Bob Mobile"));
        tap(row.findViewById(R.id.contact_add_btn));
        host.follow();
        assertInvited("07700900123");

        tap(row);
        RecyclerView all = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.invite_friend_recycler);
        host.run(300);
        tap(row(all, "Zed"));
        host.follow();
        assertInvited("+447700900999");
    }

    /** Ann with two contacts on her phone, Bob and Zed, signed in there for the first time, on the Messages tab. */
    private void start() throws Exception {
        host.addContact("Bob Mobile", "07700 900123");
        host.addContact("Zed", "+44 7700 900999");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ann = host.otherUser("Ann", 1, true);
        home = host.signInByEmail("ann@example.com", "secret");
        tap(home.findViewById(R.id.home_message));
        host.run(500);
    }

    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The last intent for another app is an SMS to the number with the invite code the server gave the user. */
    private void assertInvited(String number) throws InterruptedException {
        Intent sms = host.toOtherApps.get(host.toOtherApps.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + number, sms.getDataString());
        HttpGetInviteCode.ResultData code = host.call(null, new HttpGetInviteCode(), null);
        assertTrue(sms.getStringExtra("sms_body").contains(code.inviteCode));
    }
}
