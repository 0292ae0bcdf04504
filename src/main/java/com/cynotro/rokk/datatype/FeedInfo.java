/*
 * Carries one feed entry: its id, type, banner image URL, link, promotional text, publisher
 * username and attached video info.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

/**
 * Feed信息
 */
public class FeedInfo extends BaseType {

    public String feedID;       // 本条动态的id
    public String type;
    public String bannerUrl;
    public String link;
    public String promotional;  // 宣传语
    public String username;     // 发布者用户名
    public VideoInfo videoInfo; // 视频信息
}
