/*
 * Holds a notice id, an int type with constants TYPE_LIKE 0 and TYPE_COMMENT 1, and praise,
 * comment and rokk payload objects.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

public class NoticeInfo extends BaseType {
    public static final int TYPE_LIKE    = 0;
    public static final int TYPE_COMMENT = 1;

    public String noticeID;
    public int type;
    public PraiseInfo praiseInfo;
    public CommentInfo commentInfo;
    public RokkInfo rokkInfo;
}
