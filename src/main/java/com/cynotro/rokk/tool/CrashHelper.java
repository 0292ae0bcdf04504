package com.cynotro.rokk.tool;

import android.content.Context;

import com.cynotro.common.debug.Logger;

/**
 * Local crash report: an uncaught exception is written to the app log together with the signed-in
 * user id, then handed on to the handler that was installed before. Nothing is sent anywhere.
 */
public class CrashHelper {

    private static volatile String userId;
    private static boolean installed = false;

    public static synchronized void initCrashReport(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Logger.logError("crash in " + thread.getName() + "; userId=" + userId);
                Logger.logException(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
