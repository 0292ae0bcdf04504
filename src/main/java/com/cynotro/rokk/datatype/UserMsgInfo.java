/*
 * A user-facing message entry with id, time and type, holding an optional private chat message and
 * the user involved.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class UserMsgInfo extends BaseType
{

    public String          msgID;
    public long            msgTime;
    public int             msgType;
    
    public ChatMsgInfo     privateMsgInfo;
    public UserInfo        userInfo;
    
}
