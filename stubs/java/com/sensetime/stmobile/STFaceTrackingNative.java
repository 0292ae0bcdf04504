// Stand-in for the SenseTime SDK (com.sensetime.stmobile), which is proprietary and not served.
// Without a licence the tracker is never created, so it tracks no faces.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobileFaceAction;

public class STFaceTrackingNative {

    /**
     * Refuses to create the tracker: the SDK needs a valid licence, and there is none here.
     */
    public int createInstance(int config, String modelPath) {
        return STCommon.ResultCode.ST_E_INVALID_AUTH.getResultCode();
    }

    public void setFaceLimit(int count) {
    }

    /**
     * No tracker, no result: null, as the SDK gives for a frame it could not track.
     */
    public STMobileFaceAction[] trackFaceAction(byte[] data, int format, int width, int height, int orientation) {
        return null;
    }

    public void destroy() {
    }
}
