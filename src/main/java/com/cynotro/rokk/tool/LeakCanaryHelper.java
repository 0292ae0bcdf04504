package com.cynotro.rokk.tool;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;

/**
 * Installs LeakCanary in the app process; the analyzer's own process is left alone.
 */
public class LeakCanaryHelper {

    public static void installIfNeeded(Application application) {
        if (LeakCanary.isInAnalyzerProcess(application)) {
            return;
        }
        LeakCanary.install(application);
    }
}
