/*
 * Reports whether a target user accepted a chat, together with the room. isAccept equals ACCEPT
 * (1) when accepted.
 */
package com.cynotro.rokk.datatype;

public class ChatAcceptInfo
{
    public final static int ACCEPT  = 1;
    
    public String   targetUserID;
    public int      isAccept;
    
    public RoomInfo roomInfo;

    @Override
    public String toString ()
    {
        StringBuilder   builder = new StringBuilder();
        
        // There is no superclass here, so super.toString is Object's class name and identity hash;
        // roomInfo is left out of the text.
        builder.append(super.toString())
               .append("; targetUserID=").append(targetUserID)
               .append("; isAccept=").append(isAccept);
        
        return builder.toString();
    }
}
