package com.cynotro.rokk.tool.analytics;

import android.content.Context;

import com.cynotro.common.debug.Logger;

/**
 * Second of EventLogger's two reporters. It records events, errors, page views and error messages
 * in the app log; no analytics service is behind it.
 */
public class SecondaryReporter {

    private static final String TAG = SecondaryReporter.class.getSimpleName();

    public SecondaryReporter(Context context) {
    }

    public void recordEvent(Context context, String eventName) {
        Logger.logWithTag(TAG, "event=" + eventName);
    }

    public void onEvent(String eventKey) {
        Logger.logWithTag(TAG, "event=" + eventKey);
    }

    public void trackEventWithLabel(String eventKey, String label) {
        Logger.logWithTag(TAG, "event=" + eventKey + "; label=" + label);
    }

    public void reportError(Throwable throwable) {
        Logger.logWithTag(TAG, "error=" + throwable);
    }

    public void trackPage(Context context, String pageName) {
        Logger.logWithTag(TAG, "page=" + pageName);
    }

    public void logError(String msg) {
        Logger.logWithTag(TAG, "errorMsg=" + msg);
    }
}
