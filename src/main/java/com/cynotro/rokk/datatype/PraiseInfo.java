/*
 * Records one like: its id, the liking user, the liked rokk id and the publish time.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class PraiseInfo extends BaseType {
    public String praiseID; //点赞id
    public UserInfo userInfo; //点赞人信息
    public String rokkID;   //点赞的rokkID
    public long pubTime;       // 点赞时间
}
