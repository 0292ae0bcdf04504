/*
 * Event pairing a user with an action code: ACTION_ADD, ACTION_DELETE or ACTION_UPDATE. toString
 * appends both values to the default object string for logging.
 */
package com.cynotro.rokk.datatype.event;

import com.cynotro.rokk.datatype.UserInfo;

public class FriendActionEvent {
    public static final int ACTION_ADD = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_UPDATE = 2;

    public int action;
    public UserInfo userInfo;

    public FriendActionEvent(UserInfo userInfo, int action) {
        this.action = action;
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        // userInfo prints through its own toString, or as "null" if unset.
        return super.toString() +
                "; action=" + action +
                "; userInfo=" + userInfo;
    }
}
