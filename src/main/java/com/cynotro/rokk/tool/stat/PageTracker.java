package com.cynotro.rokk.tool.stat;

import android.content.Context;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.tool.analytics.EventLogger;

/**
 * Page statistics of pages shown inside another screen (a fragment becoming visible or hidden).
 */
public class PageTracker {

    public static void onPageStart(Context context, String pageName) {
        EventLogger.trackPage(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Logger.logDebug("pageEnd=" + pageName);
    }
}
