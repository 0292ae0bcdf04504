package com.cynotro.common.view;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.cynotro.common.config.DebugFlags;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.ResourceUtil;

/**
 * Shows short toasts with the application context from any thread. Every overload funnels into the
 * three-argument showToast. It drops debug-only messages unless debugging is enabled, shows
 * directly when called on the main thread, and otherwise posts either to the caller's handler or
 * to a lazily created main-looper handler.
 */
public class ToastUtil {

    private static Handler mainHandler;

    public static void showToast(@StringRes int resId, Handler handler) {
        showToast(ResourceUtil.getString(resId), handler, false);
    }

    public static void showToast(int resId) {
        showToast(ResourceUtil.getString(resId), null, false);
    }

    public static void showToast(String msg) {
        showToast(msg, null, false);
    }

    public static void showToast(String msg, boolean debugOnly) {
        showToast(msg, null, debugOnly);
    }

    public static void showToast(CharSequence msg, Handler handler) {
        showToast(msg, handler, false);
    }

    /**
     * isShowDebug marks a debug-only message: with debugEnabled false it is only logged, and with
     * it true it is shown like any other.
     */
    public static void showToast(final CharSequence msg, Handler handler, boolean isShowDebug) {
        Logger.logDebug("msg=" + msg);

        if (!DebugFlags.debugEnabled && isShowDebug) {
            Logger.logDebug("debug msg won't show, msg=" + msg);
            return;
        }

        // 如果当前是主线程，直接展示
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else if (null != handler) {
            // 如果传入了handler，使用handler
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 没有传入handler时，创建主线程handler发消息
            if (null == mainHandler) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
