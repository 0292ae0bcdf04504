package com.cynotro.rokk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.datatype.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * A saved session survives the loss of the in-memory manager (as after a restart) through
 * UserStatePreference; a logout does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAccountManagerTest {

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        dropInstance();
    }

    /** Forgets the singleton, so the next getInstance() starts with empty memory. */
    private static void dropInstance() throws Exception {
        Field instance = UserAccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void login() {
        UserInfo info = new UserInfo();
        info.userID = "u42";
        info.nickname = "Ann";
        info.gold = 30;
        UserAccountManager.getInstance().saveUserState(info, "sid", "token", "salt");
    }

    @Test
    public void savedSessionIsReadBackByNewManager() throws Exception {
        login();
        dropInstance();

        UserAccountManager manager = UserAccountManager.getInstance();
        assertFalse(manager.isLogined());
        assertTrue(manager.isLoginValid());
        assertTrue(manager.isLogined());
        assertEquals("u42", manager.getUserId());
        assertEquals("Ann", manager.getNickname());
        assertEquals(30, manager.getUserInfo().gold);
        assertEquals("sid", manager.getSessionId());
        assertEquals("token", manager.getSessionToken());
        assertEquals("salt", manager.getSalt());
    }

    @Test
    public void loggedOutSessionIsNotReadBack() throws Exception {
        login();
        UserAccountManager.getInstance().notifyUserLogout();
        dropInstance();

        UserAccountManager manager = UserAccountManager.getInstance();
        assertFalse(manager.isLoginValid());
        assertEquals("", manager.getUserId());
    }
}
