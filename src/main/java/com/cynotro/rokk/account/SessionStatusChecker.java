/*
 * Reads the code and session status from a server response and schedules logout handling when the
 * session is no longer usable. Only code 9999 with a non-zero status acts: status 1 schedules the
 * kicked path, and any other non-zero value schedules the expired path. Both notifications run 100
 * ms later on the main looper, where UserAccountManager shows a toast and clears state.
 * checkSession returns true in every case.
 */
package com.cynotro.rokk.account;

import android.os.Handler;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;

public class SessionStatusChecker {

    private final static int SESSION_STATUS_OK = 0;
    private final static int SESSION_STATUS_KICKED = 1;
    private final static int SESSION_STATUS_EXPIRED = 2;
    private final static int SESSION_STATUS_OTHER_A = 3;
    private final static int SESSION_STATUS_OTHER_B = 4;

    private final static int SESSION_KICKED_CODE = 9999;

    /**
     * Example: code 9999 with status 2 schedules notifySessionExpired; code 9999 with status 0, or
     * any other code, only logs at debug level.
     */
    public static boolean checkSession(int code, int sessionStatus){
        if(code == SESSION_KICKED_CODE && sessionStatus != SESSION_STATUS_OK) {
            if(sessionStatus == SESSION_STATUS_KICKED) {
                Logger.logWarning("session is kicked!");
                notifyKickedDelayed();
            }else {
                Logger.logWarning("sessionStatus=" + sessionStatus);
                notifyExpiredDelayed();
            }
        }else {
            Logger.logDebug("session is ok!");
        }
        return true;
    }

    private static void notifyKickedDelayed() {
        // 延迟在主线程上处理
        Handler handler = new Handler(AppContextHolder.getAppContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserAccountManager.getInstance().notifyUserKicked(true);
            }
        }, 100);
    }

    private static void notifyExpiredDelayed() {
        // 延迟在主线程上处理
        Handler handler = new Handler(AppContextHolder.getAppContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserAccountManager.getInstance().notifySessionExpired(true);
            }
        }, 100);
    }
}
