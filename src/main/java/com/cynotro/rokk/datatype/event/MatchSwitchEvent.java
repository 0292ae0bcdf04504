package com.cynotro.rokk.datatype.event;

/**
 * Carries one flag, fixed when the event is built.
 */
public class MatchSwitchEvent {
    /**
     * need Match ? true : false
     */
    public boolean needMatch;

    /**
     * need Match ? true : false
     */
    public MatchSwitchEvent(boolean needMatch) {
        this.needMatch = needMatch;
    }
}
