/*
 * Event payload wrapping a single chat message, assigned through the field.
 */
package com.cynotro.rokk.datatype.event;

import com.cynotro.rokk.datatype.ChatMsgInfo;

public class ChatMessageEvent {
    public ChatMsgInfo chatMsgInfo;
}
