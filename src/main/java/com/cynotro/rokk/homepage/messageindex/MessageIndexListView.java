package com.cynotro.rokk.homepage.messageindex;

import java.util.List;

/**
 * 消息列表的展示接口
 */
public interface MessageIndexListView {
    /**
     * Index meaning is set by the implementation, for example whether a header row offsets it.
     */
    public void removeItemAt(int index);

    /**
     * 将数据添加到列表中
     */
    public void addItem(MessageIndexItemInfo item);

    /**
     * 设置列表中的内容
     */
    public void setItems(List<MessageIndexItemInfo> items);

    /**
     * 更新列表中的数据
     * @param index 指定下标
     */
    public void updateItemAt(int index);

    /**
     * 更新单条数据
     */
    public void updateItem(MessageIndexItemInfo item);

    /**
     * 在列表的尾部添加数据
     * @param items 添加的数据
     */
    public void appendItems(List<MessageIndexItemInfo> items);

    /**
     * 追加数据到列表的头部
     * @param items 数据列表
     */
    public void prependItems(List<MessageIndexItemInfo> items);
}
