/*
 * Reads screen size, status bar height and navigation bar presence from display metrics and system
 * resources, and yields two device identifiers. The status bar overloads share one private lookup
 * that takes a Resources; the no-argument one uses the system resources. getImei turns every
 * failure into an empty string, while getDeviceId prefers ANDROID_ID and otherwise makes a random
 * id once and stores it in this class's preferences, so later calls return the same value.
 */
package com.cynotro.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.cynotro.common.debug.Logger;

import java.util.UUID;

/**
 * Screen metrics and device identifiers.
 */
public class ScreenUtils {

    /**
     * Preferences file that holds the fallback device id; KEY_DEVICE_ID is its key there.
     */
    private static final String PREFS = "ScreenUtils";
    private static final String KEY_DEVICE_ID = "deviceId";

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(Resources.getSystem());
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context.getResources());
    }

    private static int getStatusBarHeight(Resources res) {
        // getIdentifier returns 0 when the platform has no such dimen, which gives a height of 0
        // instead of a resource lookup failure.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The device shows a software navigation bar.
     */
    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        // Without the config flag, a device with no hardware back key is taken to need a software
        // navigation bar.
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Telephony device id, or "" when there is none or the permission is missing.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager (no telephony service) and a thrown exception both fall
            // through to the empty-string result.
            imei = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return imei == null ? "" : imei;
    }

    /**
     * ANDROID_ID, or else a random id made once and kept in preferences. Never null.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID counts the same as a missing one.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // The UUID is stored without hyphens, giving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply() writes in the background, but the value is returned right away and the
            // preferences object already serves it to later reads in this process.
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
