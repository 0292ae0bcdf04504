/*
 * Serializable data holder for one push message, with public mutable fields and string constants
 * for the bundle key names and code values that go with them.
 */
package com.cynotro.push;

import java.io.Serializable;

public final class Message implements Serializable {
    public static final String PUSH_TITLE = "msgTitle";
    public static final String PUSH_CONTENT = "msgDesc";
    public static final String PUSH_MESSAGE_DISPLAY_TYPE = "msgDisplay";
    public static final String PUSH_MESSAGE_TYPE = "msgType";

    public static final String MESSAGE_DISPLAY = "1";
    public static final String MESSAGE_NOT_DISPLAY = "0";

    public static final String MESSAGE_TYPE_NORMAL = "100";
    public static final String MESSAGE_TYPE_FREIEND_CHAT = "0";
    public static final String MESSAGE_TYPE_RANDOM_CHAT = "1";
    public static final String MESSAGE_TYPE_ROBOT_CHAT = "4";

    /**
     * Fields are public and unchecked, so any of them may be null; displayType and messageType
     * hold their codes as strings such as "1" or "100".
     */
    public String title;
    public String content;
    public String messageId;
    public String extra;
    public String displayType;
    public String messageType;
}
