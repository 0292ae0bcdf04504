/*
 * Drives a first phone sign-in end to end through the app host, then logs out and signs in again
 * with the same number. Each step taps the real views and waits on the server's log lines, which
 * the two helpers at the end read: sms() takes the verification code from the last SMS line for a
 * number, and count() counts lines with a given start. The profile data, the uploaded photo and
 * the keep-alives are checked on the server's side, and the second sign-in must wait for a new SMS
 * line, not reuse the first code.
 */
package com.cynotro.rokk.account;

import static com.cynotro.rokk.AppHost.tap;
import static com.cynotro.rokk.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.AppHost;
import com.cynotro.rokk.AppTest;
import com.cynotro.rokk.LoadingActivity;
import com.cynotro.rokk.LoginActivity;
import com.cynotro.rokk.R;
import com.cynotro.rokk.homepage.HomePageActivity;
import com.cynotro.rokk.profilepage.ProfileEditActivity;
import com.cynotro.rokk.tool.cache.preference.UserStatePreference;
import com.cynotro.rokk.tool.headimage.PictureClipActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone sign-in of a new user: area code from the list, number, the code from the server's log
 * (a wrong one first), the profile completion of a first login, then the home page.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSignInTest extends AppTest {

    @Test
    public void firstSignInByPhoneCompletesProfileThenHome() throws Exception {
        host.launch();
        // runUntil polls the condition for up to the given milliseconds and yields whether it came
        // true.
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000));
        tap(host.top().findViewById(R.id.phone_login_btn));
        host.follow();
        MobileSignInActivity screen = (MobileSignInActivity) host.top();
        TextView areaCode = screen.findViewById(R.id.account_phone_area_code_text);
        EditText number = screen.findViewById(R.id.mobile_edt);
        EditText code = screen.findViewById(R.id.verify_code_edt);
        View signIn = screen.findViewById(R.id.login_phone_verify_btn);

        tap(signIn);
        // With neither an area code nor a number entered, the area code is the first thing the
        // sign-in button asks for.
        assertEquals("Please choose an area code.", ShadowToast.getTextOfLatestToast());
        tap(areaCode);
        View list = screen.findViewById(R.id.mobile_areacode_list);
        // Scrolls the open area code list by a fifth of its height; the text view must then read
        // +44.
        host.swipe(list, -list.getHeight() / 5);
        host.run(1000);
        assertEquals("+44", areaCode.getText().toString());
        tap(signIn);
        assertEquals("Please enter your phone number.", ShadowToast.getTextOfLatestToast());

        type(number, "7700900123");
        tap(screen.findViewById(R.id.login_verfiy_btn));
        // sms() is null until the server has logged an SMS to the full number, area code and
        // number joined.
        assertTrue(host.runUntil(() -> sms("+447700900123") != null, 5000));
        // Types a code sure to differ from the real one: a sent 0000 gets 1111, anything else gets
        // 0000.
        type(code, sms("+447700900123").equals("0000") ? "1111" : "0000");
        tap(signIn);
        assertTrue(host.runUntil(() -> "Wrong verification code.".equals(ShadowToast.getTextOfLatestToast()), 5000));

        type(code, sms("+447700900123"));
        tap(signIn);
        assertTrue(host.runUntil(() -> host.top() instanceof ProfileEditActivity, 5000));
        // The id of the new user, read as soon as the profile screen shows and used for every
        // server check below.
        String user = UserAccountManager.getInstance().getUserId();

        // The first login completes the profile: a photo from the gallery, cropped, a birthday, the sex.
        ProfileEditActivity profile = (ProfileEditActivity) host.top();
        assertEquals("Sign in", ((TextView) profile.findViewById(R.id.save)).getText().toString());
        host.pickPhotoAndBirthYear(profile, false, 1995);
        tap(profile.findViewById(R.id.gender_choose_female));
        tap(profile.findViewById(R.id.save));

        assertTrue(host.runUntil(() -> host.top() instanceof HomePageActivity && host.server.isSubscribed(user), 15000));
        // Every activity class the run has reached, in the order reached() yields them, including
        // the photo crop screen from the profile step.
        assertEquals(Arrays.asList(LoadingActivity.class, HomePageActivity.class, LoginActivity.class,
                MobileSignInActivity.class, ProfileEditActivity.class, PictureClipActivity.class), AppHost.classes(host.reached()));
        assertFalse(UserStatePreference.getSessionId(AppContextHolder.getContext()).isEmpty());
        assertFalse(host.server.userInfo(user).contains("\"birthday\":0,"));
        assertTrue(host.server.userInfo(user).contains("\"isSetSex\":1,\"sex\":1,"));
        assertTrue(host.server.logLines().toString().contains("config fetched user=" + user));
        // The photo went up before the session started, and the profile names it.
        Matcher head = Pattern.compile("\"headUrl\":\"([^\"]+)\"").matcher(host.server.userInfo(user));
        // headUrl is pulled from the user's info JSON and must lie under the server's /rokkdata/
        // path.
        assertTrue(head.find() && head.group(1).startsWith(host.server.baseUrl() + "/rokkdata/"));
        assertTrue(host.server.logLines().contains("PUT " + head.group(1).substring(host.server.baseUrl().length()) + " -> 200"));

        // Me -> Settings -> Log out, then the same number again: the home page starts the session anew.
        HomePageActivity home = (HomePageActivity) host.top();
        host.logOut();
        assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity && !host.server.isSubscribed(user), 5000));
        long keepAlives = count("keep-alive user=" + user);
        tap(host.top().findViewById(R.id.phone_login_btn));
        host.follow();
        MobileSignInActivity again = (MobileSignInActivity) host.top();
        // The area code may be kept from the first sign-in; it is chosen again, by the same swipe,
        // only when the field is empty.
        if (((TextView) again.findViewById(R.id.account_phone_area_code_text)).getText().length() == 0) {
            tap(again.findViewById(R.id.account_phone_area_code_text));
            host.swipe(again.findViewById(R.id.mobile_areacode_list), -list.getHeight() / 5);
            host.run(1000);
        }
        type((EditText) again.findViewById(R.id.mobile_edt), "7700900123");
        // Counted before the tap, because the first SMS line is still in the log and sms() alone
        // would return its old code at once.
        long sent = count("SMS to +447700900123");
        tap(again.findViewById(R.id.login_verfiy_btn));
        assertTrue(host.runUntil(() -> count("SMS to +447700900123") > sent, 5000));
        type((EditText) again.findViewById(R.id.verify_code_edt), sms("+447700900123"));
        tap(again.findViewById(R.id.login_phone_verify_btn));
        // The same home page instance must come back on top, with a second config fetch for the
        // user and at least one new keep-alive.
        assertTrue(host.runUntil(() -> host.top() == home && host.server.isSubscribed(user)
                && count("config fetched user=" + user) == 2 && count("keep-alive user=" + user) > keepAlives, 15000));
        host.run(500);
        assertFalse(AppHost.texts(home).contains(home.getString(R.string.default_nickname)));
    }

    /** The server's log lines that begin with the text. */
    private long count(String text) {
        return host.server.logLines().stream().filter(line -> line.startsWith(text)).count();
    }

    /** The code in the server's log line for the last SMS to the number. */
    private String sms(String mobileNum) {
        String found = null;
        // Pattern.quote keeps the + of the number literal; matches() needs the whole line to fit,
        // and the loop keeps the last match, so the latest SMS wins and null means none was sent.
        Pattern line = Pattern.compile("SMS to " + Pattern.quote(mobileNum) + ": verify code (\\d+)");
        for (String log : host.server.logLines()) {
            Matcher m = line.matcher(log);
            if (m.matches()) {
                found = m.group(1);
            }
        }
        return found;
    }
}
