/*
 * One chat message, either text or a call record (TYPE_FACETIME with callInfo), with its sender
 * and a retry flag; toString adds JSON to the base text.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.tool.JsonUtil;

public class ChatMsgInfo extends BaseType
{
    public final static int  TYPE_TEXT = 1;
    public final static int  TYPE_FACETIME = 2;
    
    public String       msgId;
    public long         msgTime;
    public int          type;
    public String       content;
    public CallInfo     callInfo;
    public UserInfo     userInfo;
    public boolean      needRetry = false;
    /**
     * transient, so Java serialization skips it, as does any serializer that honours the modifier.
     */
    public transient String    msgTag;
    
    /**
     * Returns the current time in milliseconds on every call and stores nothing, so two calls
     * within the same millisecond give the same id.
     */
    public String getLocalMsgId(){
        return String.valueOf(System.currentTimeMillis());
    }

    @Override
    public String toString ()
    {
        StringBuilder   builder = new StringBuilder();
        
        builder.append(super.toString())
               .append(JsonUtil.toJson(this));
        
        return builder.toString();
    }
}
