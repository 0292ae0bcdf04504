/*
 * Forwards analytics events, timings, page views and errors to two reporter objects held in static
 * fields. `init` must be called first to create both reporters; every other method reads those
 * same fields. Each tracking method checks `ENABLED` before reporting, and most of them catch any
 * `Throwable` so that analytics failures never reach the caller. `reportError` and `logError` also
 * write to the local `Logger` in every case.
 */
package com.cynotro.rokk.tool.analytics;

import android.content.Context;

import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;

/**
 * 工具类：统计工具
 */
public class EventLogger {

    public static final boolean DEBUG = true;
    public static final boolean VERBOSE = true;
    public static final boolean TRACE = false;
    public static final String TAG = EventLogger.class.getSimpleName();
    /**
     * `ENABLED` is the inverse of `DebugFlags.debugEnabled`, so reporting happens only when
     * debugging is off.
     */
    public static final boolean ENABLED = (DebugFlags.debugEnabled ? false: true);

    private static PrimaryReporter primaryReporter;

    private static SecondaryReporter secondaryReporter;

    /**
     * Each call replaces both reporters with new instances built from the given context. Calls
     * made before the first `init` find the fields still null.
     */
    public static void init(Context context){

        primaryReporter = new PrimaryReporter(context);
        secondaryReporter = new SecondaryReporter(context);
    }

    /**
     *=========================================== 事件统计 =============================================
     */

    public static void recordEvent(Context context, String eventName) {

        if (ENABLED) {
            // Both reporters share one try block, so if the primary reporter throws, the secondary
            // one is not called for this event. The error is then dropped silently.
            try {
                primaryReporter.recordEvent(eventName);
                secondaryReporter.recordEvent(context, eventName);
            } catch (Throwable e) {
            }
        }
    }

    public static void trackEvent(String eventKey) {

        if (ENABLED) {
            try {
                primaryReporter.onEvent(eventKey);
                secondaryReporter.onEvent(eventKey);

            } catch (Throwable e) {
            }
        }
    }

    /**
     * 带标签的事件
     */
    public static void trackEventWithLabel(String eventKey, String label) {

        if (ENABLED) {
            try {
                primaryReporter.trackEventWithLabel(eventKey, label);
                secondaryReporter.trackEventWithLabel(eventKey, label);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 计时 -- 统计某个事件的时长的接口
     */
    public static void trackTiming(String category, String name, long value) {

        // Timings go only to the primary reporter, and this call has no try block around it.
        if (ENABLED) {
            primaryReporter.trackTiming(category,name,value);
        }
    }

    /**
     *=========================================== 错误统计 =============================================
     */

    /**
     * 捕获异常
     */
    public static void reportError(Throwable throwable) {

        if (ENABLED) {
            try {
                primaryReporter.reportError(throwable);
                secondaryReporter.reportError(throwable);
            } catch (Throwable e) {
            }
        }

        // This line is outside the `ENABLED` check, so the exception is logged locally even in
        // debug builds where nothing is reported.
        Logger.logException(throwable);
    }

    /**
     *=========================================== 页面统计 =============================================
     */

    public static void trackPage(Context context, String pageName) {

        if (ENABLED) {
            try {
                // Page tracking by context goes only to the secondary reporter, while
                // `onPageStart` goes only to the primary one.
                secondaryReporter.trackPage(context, pageName);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 页面开始
     *
     * @param pageName 页面标志，用于统计
     */
    public static void onPageStart(final String pageName) {

        // The null check makes this a no-op until `init` has created the primary reporter.
        if (ENABLED && primaryReporter != null) {
            primaryReporter.onPageStart(pageName);
        }
    }

    public static void logError(String msg) {

        if (ENABLED) {
            try {
                secondaryReporter.logError(msg);
            } catch (Throwable e) {
            }
        }

        // As in `reportError`, the message reaches the local log whether or not reporting is
        // enabled.
        Logger.logError(msg);

    }

}
