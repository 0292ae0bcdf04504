package com.cynotro.rokk.tool.analytics;

import android.content.Context;

import com.cynotro.common.debug.Logger;

/**
 * First of EventLogger's two reporters. It records events, timings, errors and page starts in the
 * app log; no analytics service is behind it.
 */
public class PrimaryReporter {

    private static final String TAG = PrimaryReporter.class.getSimpleName();

    public PrimaryReporter(Context context) {
    }

    public void recordEvent(String eventName) {
        Logger.logWithTag(TAG, "event=" + eventName);
    }

    public void onEvent(String eventKey) {
        Logger.logWithTag(TAG, "event=" + eventKey);
    }

    public void trackEventWithLabel(String eventKey, String label) {
        Logger.logWithTag(TAG, "event=" + eventKey + "; label=" + label);
    }

    public void trackTiming(String category, String name, long value) {
        Logger.logWithTag(TAG, "timing=" + category + "/" + name + "; value=" + value);
    }

    public void reportError(Throwable throwable) {
        Logger.logWithTag(TAG, "error=" + throwable);
    }

    public void onPageStart(String pageName) {
        Logger.logWithTag(TAG, "pageStart=" + pageName);
    }
}
