package com.cynotro.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

    /**
     * 0 means not found yet. After the first hit the cached pid is returned for any processName.
     */
    private static int cachedPid = 0;

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();

        // Returns "" when no running process matches the current pid.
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
        // A miss leaves the cache at 0, so the lookup repeats on the next call.
        if (cachedPid == 0) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.processName.equals(processName)) {
                    cachedPid = info.pid;
                    break;
                }
            }
        }
        return cachedPid;
    }
}
