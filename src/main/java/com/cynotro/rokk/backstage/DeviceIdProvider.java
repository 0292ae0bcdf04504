/*
 * Returns an identifier kept in private SharedPreferences, generating and storing a random one
 * when none is found.
 */
package com.cynotro.rokk.backstage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * 自定义IMEI
 * 返回一个固定的自定义标识
 * 若不存在，则随机生成并保存
 */
public class DeviceIdProvider {

    private static final String PREFS_NAME = "CustomImei";
    private static final String KEY_CUSTOM_IMEI = "customImei";

    public static String getCustomImei(Context context) {
        String result = "";
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        result = settings.getString(KEY_CUSTOM_IMEI, "");

        // An empty stored value counts as missing. %08x prints the int as eight hex digits, two's
        // complement for negatives: 255 gives rand_000000ff, and -1 gives rand_ffffffff.
        if (result.equals("")) {
            Random random = new Random();
            result = String.format("rand_%08x", random.nextInt());
            saveCustomImei(context, result);
        }
        return result;
    }

    private static void saveCustomImei(Context context, String customImei) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_CUSTOM_IMEI, customImei);
        // apply writes to disk in the background; later reads in this process already see the new
        // value.
        editor.apply();
    }
}
