/*
 * Describes one chat session: its id, the time it was entered and left, and the other user, with a
 * readable summary in toString.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class ChatInfo extends BaseType
{
    public String   chatID;

    public long     enterTime;
    public long     leaveTime;
    
    public UserInfo targetUserInfo;

    @Override
    public String toString ()
    {
        StringBuilder   builder = new StringBuilder();
        
        builder.append(super.toString())
               .append("; chatID=").append(chatID)
               .append("; time=").append((leaveTime - enterTime) / 1000)
               .append("; targetUserInfo=").append(targetUserInfo);
        
        return builder.toString();
    }
}
