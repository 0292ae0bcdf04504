/*
 * One comment on a rokk post: its text, publish time, the user it replies to, and the author.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class CommentInfo extends BaseType
{

    public String   commentID;
    
    public String   rokkID;
    
    public String   content;
    
    public long     pubTime;
    
    public String   toUserID;
    public String   toUserNickname;
    
    public UserInfo userInfo;
    
}
