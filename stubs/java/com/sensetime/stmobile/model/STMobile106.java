// Stand-in for the SenseTime SDK (com.sensetime.stmobile), which is proprietary and not served.
// One tracked face: 106 landmarks and the head pose.
package com.sensetime.stmobile.model;

public class STMobile106 {
    public STPoint[] points_array = new STPoint[106];
    public float yaw;
    public float pitch;
    public float roll;
    public float eye_dist;
}
