/*
 * A chat room: its id, whether the two users are friends, whether it is a call, a video URL and
 * the other user. toString adds JSON to the base text.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.tool.JsonUtil;

/**
 *                      ROOM INFO
 */

public class RoomInfo extends BaseType
{
    public String   roomID;
    
    public boolean  isFriend;
    
    public boolean  isCall;
    
    public String   chatVideoUrl;
    
    public UserInfo targetUserInfo;

    @Override
    public String toString ()
    {
        StringBuilder   builder = new StringBuilder();
        
        builder.append(super.toString())
                .append(JsonUtil.toJson(this));
        
        return builder.toString();
    }
}
