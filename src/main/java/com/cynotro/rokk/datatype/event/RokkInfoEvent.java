/*
 * Event carrying a RokkInfo and a state code, EVENT_REMOVE or EVENT_ADD.
 */
package com.cynotro.rokk.datatype.event;

import com.cynotro.rokk.datatype.RokkInfo;

public class RokkInfoEvent {

    public static final int EVENT_REMOVE = 0; // 移除
    public static final int EVENT_ADD = 1; // 收到

    public RokkInfo rokkInfo;
    /**
     * The constructor does not set this, so it stays 0, equal to EVENT_REMOVE, unless assigned
     * afterwards.
     */
    public int eventState;

    public RokkInfoEvent(RokkInfo rokkInfo) {
        this.rokkInfo = rokkInfo;
    }

    @Override
    public String toString() {
        return super.toString() + "; eventState=" + eventState + "; rokkID=" + rokkInfo.rokkID;
    }
}
