/*
 * Pairs a target user id with a like flag stored as an int.
 */
package com.cynotro.rokk.datatype;

public class ChatLikeInfo
{

    public int      isLike;
    
    public String   targetUserID;
}
