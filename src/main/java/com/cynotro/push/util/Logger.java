/*
 * Writes info-level messages under the tag PushLog while the public enabled flag is true; an empty
 * or null message logs a fixed placeholder instead.
 */
package com.cynotro.push.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static final String TAG = "PushLog";
    public static boolean enabled = true;

    public static void log(String message) {
        if (enabled) {
            if (!TextUtils.isEmpty(message)) {
                Log.i(TAG, message);
            } else {
                Log.i(TAG, "打印的信息为空");
            }
        }
    }
}
