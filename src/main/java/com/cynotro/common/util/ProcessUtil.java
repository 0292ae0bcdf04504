/*
 * Queries ActivityManager.getRunningAppProcesses on every call to map between the current pid,
 * process names and pids. Name lookups use exact, case-sensitive matches, and the first match in
 * the list wins.
 */
package com.cynotro.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

    /**
     * Pid from the most recent successful getProcessPid lookup; 0 means not found yet.
     */
    private static int cachedPid = 0;

    /**
     * Returns an empty string when the list is null or empty or has no entry for this pid.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();

        if (infos != null && infos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    public static int getProcessPid(Context context, String processName) {
        // The lookup runs on every call; 0 is returned when no process matches.
        int pid = 0;
        {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();

            // Stops at the first process with that name; pid stays 0 when none matches.
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.processName.equals(processName)) {
                    pid = info.pid;
                    // Written only on a match, so it keeps the last pid found even after a later
                    // lookup returns 0.
                    cachedPid = pid;
                    break;
                }
            }
        }
        return pid;
    }
}
