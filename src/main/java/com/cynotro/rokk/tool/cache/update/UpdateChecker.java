/*
 * Runs a one-time cache cleanup after an upgrade: if the stored last version is below a threshold,
 * MaskManager's cache is cleared, then the current version is recorded.
 */
package com.cynotro.rokk.tool.cache.update;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.homepage.record.MaskManager;
import com.cynotro.rokk.tool.cache.preference.BootFlashPreference;

public class UpdateChecker {

    public static void checkVersionAndUpdate() {
        // For example, a stored 3020301 becomes 30203, which is not below the threshold, so
        // nothing is cleared. An unset value of 0 always triggers the cleanup.
        int lastVersion = BootFlashPreference.getLastVersion() / 100; // 去掉版本号末两位
        Logger.logDebug("lastVersion=" + lastVersion);
        if (lastVersion < 30203) {
            updateData();
        }

        // Saved after the check so the comparison uses the previous launch's version; saving first
        // would hide the upgrade.
        BootFlashPreference.saveLastVersion();
    }

    private static void updateData() {
        Logger.logDebug("updateData");
        MaskManager.clearCache();
    }

}
