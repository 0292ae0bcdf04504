/*
 * A friend event (apply, accept or cancel, values 1 to 3) with its time, id and the acting user.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class FriendMsgInfo extends BaseType
{
    public final static int TYPE_APPLY = 1;
    public final static int TYPE_ACCEPT = 2;
    public final static int TYPE_CANCEL = 3;
    
    public int        type;
    public long       optTime;
    
    public String     friendMsgID;
    
    public UserInfo   optUserInfo;

    @Override
    public String toString ()
    {
        StringBuilder   builder = new StringBuilder();
        
        // The acting user is printed through its own toString; a null user prints as "null".
        builder.append(super.toString())
               .append("; type=").append(type)
               .append("; friendMsgID=").append(friendMsgID)
               .append("; optUserInfo=").append(optUserInfo);
        
        return builder.toString();
    }
}
