/*
 * Event carrying an action code with either a full mask object or only a mask id. Which one is
 * present depends on the constructor used; the other field stays null.
 */
package com.cynotro.rokk.datatype.event;

import com.cynotro.rokk.datatype.MaskInfo;

public class MaskInfoEvent {

    public static final int ACTION_DELETE         = 3;
    public static final int ACTION_SELECTED       = 4;

    public MaskInfo maskInfo;
    /**
     * The -1 default is never seen after construction, because both constructors assign action.
     */
    public int action = -1;
    public String maskId;

    public MaskInfoEvent(MaskInfo maskInfo, int action) {
        this.maskInfo = maskInfo;
        this.action = action;
    }

    public MaskInfoEvent(String maskId, int action) {
        this.maskId = maskId;
        this.action = action;
    }

    @Override
    public String toString() {
        return super.toString() +
                "; action=" + action +
                "; maskId=" + maskId +
                "; maskInfo=" + maskInfo;
    }
}
