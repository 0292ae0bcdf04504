/*
 * Lists chat threads under a fixed header row in a RecyclerView, so each item index i is shown at
 * row i+1. A bound row shows the thread's user, last message or draft, time and unread badge.
 * Tapping it opens the chat and clears the unread count in memory, in MsgCounter and in
 * ChatIndexDao; a long press asks to delete the thread and its messages. addItem, updateItem,
 * removeChat, markAsRead and findItem each find a thread by chatId with a linear scan and act on
 * the first match.
 */
package com.cynotro.rokk.homepage.messageindex;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.util.SpanUtil;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.common.view.dialog.AlertFragment;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.JDCommonHeadView;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.message.MessageChatActivity;
import com.cynotro.rokk.profilepage.ProfileOtherActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.MsgCounter;
import com.cynotro.rokk.tool.cache.table.ChatIndexDao;
import com.cynotro.rokk.tool.cache.table.ChatMsgDao;

import java.util.ArrayList;
import java.util.List;

public class MessageIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    /**
     * Holds the same value as VIEW_TYPE_HEADER, so onCreateViewHolder's header branch matches the
     * type getItemViewType returns for row 0.
     */
    private static final int VIEW_TYPE_HEADER_ALT = 1;

    /**
     * A single header view supplied by the caller; onCreateViewHolder wraps this same instance
     * instead of inflating one.
     */
    private View headView;
    private List<MessageIndexItemInfo> items;
    /**
     * Resolved once, when the class loads.
     */
    private static final String DRAFT_TEXT = ResourceUtil.getString(R.string.message_draft);

    public MessageIndexAdapter(@NonNull View headView) {
        items = new ArrayList<MessageIndexItemInfo>();
        this.headView = headView;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so with no items the list still shows the header.
        return items == null ? 1 : items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageItemViewHolder) {
            // Row 0 is the header, so row 3 reads items[2].
            int index = position - 1;
            if (index < 0) {
                return;
            }
            final MessageIndexItemInfo item = items.get(index);
            if (item == null) {
                return;
            }
            final MessageItemViewHolder itemHolder = (MessageItemViewHolder) holder;
            itemHolder.headImage.setUserInfo(item.userInfo);
            itemHolder.nameText.setText(item.userInfo.nickname);
            String lastMessage = item.lastMessage;
            if (item.isDraft) {
                // Prefixes the draft label and colors only that label (#FF258E), leaving the
                // message text in its default color.
                SpannableString spanString = SpanUtil
                        .applyTextColor(DRAFT_TEXT + lastMessage, DRAFT_TEXT, Color.parseColor("#FF258E"));
                itemHolder.lastMsgText.setText(spanString);
            } else {
            	itemHolder.lastMsgText.setText(lastMessage);
            }
            
            // 如果大于24小时,显示日期,否则显示具体时间
            if ((System.currentTimeMillis() - item.lastMsgTime) > 24 * 3600 * 1000) {
            	// Reached when more than 86,400,000 ms (24 * 3600 * 1000, which fits in an int)
            	// have passed since the last message; otherwise the branch below shows the time of
            	// day.
            	itemHolder.timeText.setText(TimeUtils.formatDate(item.lastMsgTime));
            } else {
            	itemHolder.timeText.setText(TimeUtils.formatTime(item.lastMsgTime));
            }
            // A count of zero or less hides the badge but keeps its space (INVISIBLE); above 99
            // the text is capped, e.g. 150 shows 99+.
            if (item.unreadMsgCnt <= 0) {
            	itemHolder.unreadCountText.setVisibility(View.INVISIBLE);
            } else if (item.unreadMsgCnt > 99) {
                itemHolder.unreadCountText.setVisibility(View.VISIBLE);
                itemHolder.unreadCountText.setText("99+");
            } else {
                itemHolder.unreadCountText.setVisibility(View.VISIBLE);
                itemHolder.unreadCountText.setText(String.valueOf(item.unreadMsgCnt));
            }
            // 启动聊天页面
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	AnalyticsEvents.logMsgChat("message_index");
                    MessageChatActivity.start(BaseActivity.getTopActivity(), item.userInfo);
                    // Subtracts this thread's unread count from MsgCounter before zeroing it, then
                    // persists the read state, so the total and the stored row stay in step. A
                    // second tap finds 0 and skips this block.
                    if (item.unreadMsgCnt > 0) {
                    	MsgCounter.addCount(-item.unreadMsgCnt);
                		itemHolder.unreadCountText.setText("0");
                		item.unreadMsgCnt = 0;
                		ChatIndexDao.getInstance().markRead(item);
                	}
                	itemHolder.unreadCountText.setVisibility(View.INVISIBLE);
                }
            });
            itemHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileOtherActivity.start(BaseActivity.getTopActivity(), item.userInfo);
                }
            });
            // Returning true consumes the long press, so no click follows it.
            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(item.chatId);
                    return true;
                }
            });
        }
    }

    /**
     * 确认能是否删除聊天
     *
     * @param chatId 需要删除的聊天的Id
     */
    private void confirmDelete(final String chatId) {
        // The chat is removed only through the positive button; the negative button just closes
        // the dialog.
        AlertFragment.create(BaseActivity.getTopActivity().getFragmentManager())
                .setTitleRes(R.string.delete_confirm_title)
                .setMessageRes(R.string.delete_chat_content)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeChat(chatId);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .showSafely();
    }

    /**
     * 将数据添加到列表中,如果列表中已有,则移到列表顶部
     *
     * @param item 需要添加的数据
     */
    public void addItem(MessageIndexItemInfo item) {
        // Three cases: a new chatId goes to the top (row 1); one already first is replaced in
        // place; one further down is moved up. For example, items index 3 leaves row 4 and lands
        // at row 1, and row 1 is then redrawn with the new data.
        int index = -1;
        int cnt = items.size();
        for (int i = 0; i < cnt; i++) {
            if (items.get(i).chatId.equals(item.chatId)) {
                index = i;
                break;
            }
        }
        Logger.logDebug("index=" + index);
        if (index < 0) {
            items.add(0, item);
            notifyItemInserted(1);
        } else if (index == 0) {
            items.set(0, item);
            notifyItemChanged(1);
        } else {
            items.remove(index);
            items.add(0, item);
            notifyItemMoved(index + 1, 1);
            notifyItemChanged(1);
        }
    }

    /**
     * 删除列表和数据库中的消息
     *
     * @param chatId 需要删除的聊天索引
     */
    public void removeChat(String chatId) {
        int index = -1;
        int cnt = items.size();
        for (int i = 0; i < cnt; i++) {
            if (items.get(i).chatId.equals(chatId)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // Both DAO calls read items.get(index), so they must run before the item leaves the
            // list; stored messages are deleted using the other user's ID as the tag.
            ChatIndexDao.getInstance().remove(items.get(index));    // 移除聊天记录
            ChatMsgDao.getInstance().deleteByTag(items.get(index).userInfo.userID); // 删除对应的聊天消息
            items.remove(index);
            // The row is index + 1 because of the header.
            notifyItemRemoved(index + 1);
        }
    }

    /**
     * 添加一组数据,并更新界面
     * @param chatInfos 数据列表
     */
    public void setItems(List<MessageIndexItemInfo> chatInfos) {
        // Null is ignored, but an empty list clears the items.
        if (chatInfos == null) {
            return;
        }
        items.clear();
        items.addAll(chatInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 is the header; every other row is an item.
        int viewType = position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        if (VIEW_TYPE_ITEM == viewType) {
            View itemView = inflater.inflate(R.layout.item_message, parent, false);
            holder = new MessageItemViewHolder(itemView);
        } else if (VIEW_TYPE_HEADER_ALT == viewType) {
            View itemView = this.headView;
            holder = new HeaderViewHolder(itemView);
        }
        return holder;
    }

    /**
     * 移除所有的列表数据
     */
    public void clearItems() {
        // Leaves only the header row.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 更新列表的某一条数据
     *
     * @param item 需要更新的数据
     */
    public void updateItem(MessageIndexItemInfo item) {
        int cnt = items.size();
        // When no chatId matches, the list stays unchanged; a match at index i redraws row i+1.
        for (int i = 0; i < cnt; i++) {
            if (items.get(i).chatId.equals(item.chatId)) {
                items.set(i, item);
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    /**
     * 标记为已读
     */
    public void markAsRead(String chatId) {
        // Zeroes the in-memory count, persists it through ChatIndexDao and redraws row i+1;
        // MsgCounter is not touched here.
        int cnt = items.size();
        for (int i = 0; i < cnt; i++) {
            if (items.get(i).chatId.equals(chatId)) {
                items.get(i).unreadMsgCnt = 0;
                ChatIndexDao.getInstance().markRead(items.get(i));
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public void appendItems(List<MessageIndexItemInfo> tmpList) {
        // Adds the items to the end and refreshes the whole list rather than notifying a range.
        items.addAll(tmpList);
        notifyDataSetChanged();
    }

    public MessageIndexItemInfo findItem(String chatId) {
        // Stays null when no thread has this chatId.
        MessageIndexItemInfo targetItem = null;
        int cnt = items.size();
        for (int i = 0; i < cnt; i++) {
            if (items.get(i).chatId.equals(chatId)) {
                targetItem = items.get(i);
                break;
            }
        }
        return targetItem;
    }

    /**
     * 消息列表的头部
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 消息的列表
     */
    private class MessageItemViewHolder extends RecyclerView.ViewHolder {
        JDCommonHeadView headImage;
        TextView unreadCountText;
        TextView nameText;
        TextView timeText;
        TextView lastMsgText;

        MessageItemViewHolder(View view) {
            super(view);
            headImage = (JDCommonHeadView) view.findViewById(R.id.message_head_view_icon);
            nameText = (TextView) view.findViewById(R.id.message_user_name_text);
            timeText = (TextView) view.findViewById(R.id.message_time_text);
            lastMsgText = (TextView) view.findViewById(R.id.message_msg_text);
            unreadCountText = (TextView) view.findViewById(R.id.message_count_text);
        }
    }
}
