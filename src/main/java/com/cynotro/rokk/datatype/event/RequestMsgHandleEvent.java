package com.cynotro.rokk.datatype.event;

public class RequestMsgHandleEvent {

    /**
     * The constructor always overwrites this zero default.
     */
    public int msgCntHandled = 0;

    public RequestMsgHandleEvent(int msgCntHandled) {
        this.msgCntHandled = msgCntHandled;
    }
}
