/*
 * Holds a music category's id, display name and cover image address.
 */
package com.cynotro.rokk.datatype;

import com.cynotro.common.datacenter.network.BaseType;

/**
 * 音乐分类信息
 */
public class MusicCategoryInfo extends BaseType {

    public String categoryID;   // 音乐分类ID
    public String name;           // 音乐分类名称
    public String coverPage;       // 音乐分类对应封面图片
}
