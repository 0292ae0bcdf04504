package com.cynotro.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cynotro.common.tool.AppContextHolder;

/**
 * dp/sp to pixel conversion. The forms without a Context work in static initialisers: they use
 * the application's metrics, or the system's before the application exists.
 */
public class DensityUtil {

    private static DisplayMetrics getMetrics() {
        Context context = AppContextHolder.getContext();
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(float sp) {
        return (int) (sp * getMetrics().scaledDensity + 0.5f);
    }
}
