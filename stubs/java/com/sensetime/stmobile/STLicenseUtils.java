// Stand-in for the SenseTime SDK (com.sensetime.stmobile), which is proprietary and not served.
// The licence check stays in force: this stand-in holds no licence and always refuses it.
package com.sensetime.stmobile;

import android.content.Context;

public class STLicenseUtils {

    /**
     * Always false: there is no SenseTime licence in this build.
     */
    public static boolean checkLicense(Context context) {
        return false;
    }
}
