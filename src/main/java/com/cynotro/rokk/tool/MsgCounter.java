package com.cynotro.rokk.tool;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.rokk.tool.util.ShortcutHelper;

/**
 * @Description: 消息计数器
 */
public class MsgCounter {
    private static int sMsgCount = 0;

    public static int getCount() {
        return sMsgCount;
    }

    /**
     * Negative counts decrement. The total is clamped at 0, e.g. 3 + (-5) gives 0, so the badge
     * never shows a negative number.
     */
    public static void addCount(int count) {
        sMsgCount += count;

        if (sMsgCount < 0) {
            sMsgCount = 0;
        }

        Logger.logDebug("sMsgCount=" + sMsgCount);
        ShortcutHelper.updateBadge(AppContextHolder.getContext(), sMsgCount);
    }
}
