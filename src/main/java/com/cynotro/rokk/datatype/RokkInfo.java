/*
 * One published rokk post: its content, media URLs, counters, publish time, author and video
 * details. type takes one of the four TYPE_* values, from 0 (video) to 3 (video card).
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class RokkInfo extends BaseType
{
    public final static int TYPE_VIDEO = 0;
    public final static int TYPE_PICTURE = 1;
    public final static int TYPE_GIF = 2;
    public final static int TYPE_VIDEOCARD = 3;
    
    public String   rokkID;
    public String   content;
    
    public String   pictureUrl;
    public String   thumbUrl;
    
    public int      type;
    public int      praiseCnt;
    public int      commentCnt;
    public int      visible;
    
    public long     pubTime;
    
    public UserInfo userInfo;
    
    public VideoInfo videoInfo;

    public String   promotional;
}
