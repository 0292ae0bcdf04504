/*
 * A push message with type, display mode, title, description, time and an optional room.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

/**
 *                      PUSH MSG
 */

public class PushMsgInfo extends BaseType
{
    public int      msgType;
    public int      msgDisplay;
    
    public String   msgTitle;
    public String   msgDesc;
    
    public long     msgTime;
    
    public RoomInfo roomInfo;
}
