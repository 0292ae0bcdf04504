/*
 * Event payload carrying only a user id, set by the constructor.
 */
package com.cynotro.rokk.datatype.event;

public class ChatFinishEvent {
    public String userId;
    public ChatFinishEvent(String userId) {
        this.userId = userId;
    }
}
