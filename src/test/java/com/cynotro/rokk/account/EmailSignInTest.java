/*
 * Drives email sign-in through the real screens against the test server held by AppHost: the
 * account is created on the server first, then the test walks from the login screen to the email
 * form and submits it four times. Each wrong submission is checked by the toast or field hint it
 * leaves, and the last must reach the home page with the session stored.
 */
package com.cynotro.rokk.account;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.tool.cache.preference.UserStatePreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Email sign-in from the login screen ("More options", the email icon), with the mistakes the
 * screen and the server catch, ending on the home page with the session stored.
 */
public class EmailSignInTest extends AppTest {

    @Test
    public void signInWithMistakesThenHome() throws Exception {
        // Only the server learns of this account; the app holds no session, so the start ends on
        // the login screen.
        String user = host.signUpByEmail("ann@example.com", "secret1").userInfo.userID;
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000));
        // The email icon stays hidden until More options shows the extra sign-in choices.
        tap(host.top().findViewById(R.id.login_more_options_btn));
        tap(host.top().findViewById(R.id.email_login_image));
        // follow() brings up the activity the tap started, so top() is then the email screen.
        host.follow();
        EmailSignInActivity screen = (EmailSignInActivity) host.top();
        EditText email = screen.findViewById(R.id.email_address_edt);
        EditText password = screen.findViewById(R.id.email_password_edt);

        tap(screen.findViewById(R.id.account_email_sign_image));
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());

        type(email, "ann@example");
        // The format check shows only after the main looper has run, so 1.5 s is run before
        // reading the hint and the button.
        host.run(1500);
        assertEquals("Email format is wrong", ((TextInputLayout) screen.findViewById(R.id.email_input_layout)).getHint());
        assertFalse(screen.findViewById(R.id.account_email_sign_image).isEnabled());

        type(email, "bob@example.com");
        type(password, "secret1");
        host.run(1500);
        tap(screen.findViewById(R.id.account_email_sign_image));
        // A well-formed address the server knows nothing of; its refusal comes back as a toast,
        // which the wait polls for.
        assertTrue(host.runUntil(() -> "No account uses this email.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        type(email, "ann@example.com");
        type(password, "secret2");
        host.run(1500);
        tap(screen.findViewById(R.id.account_email_sign_image));
        assertTrue(host.runUntil(() -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        type(password, "secret1");
        tap(screen.findViewById(R.id.account_email_sign_image));
        // The home page alone is not enough: the session counts as started once the server sees
        // the user's subscription.
        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity && host.server.isSubscribed(user), 10000));
        assertEquals(user, UserAccountManager.getInstance().getUserId());
        assertFalse(UserStatePreference.getSessionId(AppContextHolder.getContext()).isEmpty());
        assertTrue(host.server.logLines().toString().contains("config fetched user=" + user));
    }
}
