/*
 * Event payload wrapping one message-index list item, assigned through the field.
 */
package com.cynotro.rokk.datatype.event;

import com.cynotro.rokk.homepage.messageindex.MessageIndexItemInfo;

public class ChatIndexMessageEvent {
    public MessageIndexItemInfo msgListItemInfo;
}
