/*
 * Base for paged list replies, adding a sort value and the server's last-page flag.
 */
package com.cynotro.common.datacenter.network;

/**
 *  服务器返回的列表数据的基类
 */
public class BaseListType extends BaseType {
    public String sortValue;
    public int isEnd; // 服务器返回，是否为最后一页数据
}
