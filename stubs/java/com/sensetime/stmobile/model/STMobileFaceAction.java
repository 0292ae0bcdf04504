// Stand-in for the SenseTime SDK (com.sensetime.stmobile), which is proprietary and not served.
package com.sensetime.stmobile.model;

public class STMobileFaceAction {
    public STMobile106 face;

    public STMobile106 getFace() {
        return face;
    }
}
