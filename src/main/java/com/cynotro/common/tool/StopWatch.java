/*
 * Times named sections of code: start records SystemClock.uptimeMillis() under a tag, and every
 * read goes through getElapsed, which subtracts that stamp from the current uptime. Both stop
 * variants also remove the tag, while peek and logElapsed leave it running. A tag that was never
 * started, or was already stopped, yields -1.
 */
package com.cynotro.common.tool;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple stopwatch utility for performance measurement in programs.
 */
public final class StopWatch {

    private static final String TAG = StopWatch.class.getSimpleName();
    /**
     * Shared by all threads and tags; starting a tag that is already running overwrites its stamp,
     * which restarts that timer.
     */
    private static final Map<String, Long> startTimes = new ConcurrentHashMap<String, Long>();
    private static final int MILLIS_PER_SECOND = 1000;

    /**
     * 开始计时
     */
    public static void start(String tag) {
        start(tag, false);
    }

    public static void start(String tag, boolean showLog) {
        startTimes.put(tag, SystemClock.uptimeMillis());
        if(showLog) {
            Log.i(TAG, "begin: " + tag);
        }
    }

    /**
     * 返回从start到当前为止的时间，单位毫秒
     */
    public static long peek(String tag) {
        // Leaves the start time in place, so the timer keeps running after a peek.
        return getElapsed(tag, "", true);
    }

    /**
     * Returns the time spent in milliseconds.
     */
    public static long stop(String tag, String desc) {
        long elapsed = getElapsed(tag, desc, true);
        startTimes.remove(tag);
        return elapsed;
    }

    /**
     * 停止计时，并且打印消耗日志,单位毫秒
     */
    public static long stop(String tag, boolean showLog) {
        // Unlike stop(tag, desc), logging here is optional, so it can end a timer without writing
        // anything.
        long elapsed = getElapsed(tag, "", showLog);
        startTimes.remove(tag);
        return elapsed;
    }

    /**
     * 输出计时结果, 时间单位可能是秒或毫秒
     */
    public static void logElapsed(String tag, String desc) {
        getElapsed(tag, desc, true);
    }

    public static void logElapsed(String tag) {
        getElapsed(tag, "", true);
    }

    /**
     * Returns the time spent in milliseconds.
     */
    public static long getElapsed(String tag, String desc, boolean showLog) {
        String extra = (desc != null && desc.length() > 0) ? ", " + desc : "";
        long elapsed;
        if (!startTimes.containsKey(tag)) {
            if (showLog) {
                Log.e(TAG, "You did NOT CALL StopWatch.begin(" + tag + ")");
            }
            elapsed = -1;
        } else {
            elapsed = SystemClock.uptimeMillis() - startTimes.get(tag);
            // Above one second the log shows fractional seconds, e.g. 1500 ms prints as 1.5s; 1000
            // ms or less prints as milliseconds, e.g. 1000ms.
            String elapsed2 = elapsed > MILLIS_PER_SECOND ? (elapsed / 1000.0) + "s" : elapsed
                    + "ms";
            if (showLog) {
                Log.i(TAG, tag + ": " + elapsed2 + ", " + extra);
            }
        }
        return elapsed;
    }
}
