package com.cynotro.common.tool;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Holds the application context for code that has none at hand (static initialisers included).
 * BrotherApplication calls onAttachBaseContext() in attachBaseContext and setContext() first
 * thing in onCreate; before that the running application is taken from ActivityThread.
 */
public class AppContextHolder {

    /** Wall-clock time (ms) at which the application was attached; MQTT messages older than this are dropped. */
    public static long sAppStartTime = System.currentTimeMillis();

    private static Context sContext;

    public static void onAttachBaseContext() {
        sAppStartTime = System.currentTimeMillis();
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        if (sContext == null) {
            sContext = findApplication();
        }
        return sContext;
    }

    public static Context get() {
        return getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    /** Milliseconds since the application was attached. */
    public static long getElapsedTime() {
        return System.currentTimeMillis() - sAppStartTime;
    }

    private static Context findApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            Application app = (Application) method.invoke(null);
            return app;
        } catch (Exception e) {
            // no Logger here: Logger's LogDirectory needs this context during its own class init
            return null;
        }
    }
}
