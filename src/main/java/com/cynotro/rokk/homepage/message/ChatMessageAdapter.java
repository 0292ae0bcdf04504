/*
 * Shows one conversation in a RecyclerView. Messages are kept newest-first in a list but displayed
 * with the oldest at the top. getItemViewType and onBindViewHolder both turn a row position p into
 * list index size-1-p. Each side (mine or the other user's) gets its own holder, whose contents
 * depend on whether the message carries call info. addMessage puts newer messages at list index 0,
 * so they show at the bottom; appendMessages puts older ones at the list end, so they show at the
 * top. Binding row 0 notifies the TopReachedListener.
 */
package com.cynotro.rokk.homepage.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.common.util.TimeUtils;
import com.cynotro.rokk.R;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.ChatMsgInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 聊天消息的适配器
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types: the tens digit is 1 for the current user and 2 for others; the units digit is 1
     * for text and 2 for calls. UNKNOWN gets an empty placeholder row.
     */
    private static final int VIEW_TYPE_UNKNOWN = -1;
    private static final int VIEW_TYPE_MINE_TEXT = 11;
    private static final int VIEW_TYPE_MINE_CALL = 12;
    private static final int VIEW_TYPE_OTHER_TEXT = 21;
    private static final int VIEW_TYPE_OTHER_CALL = 22;

    /**
     * Newest first: index 0 is the latest message and the last index is the oldest loaded one.
     */
    private List<ChatMsgInfo> messages = new LinkedList<>();
    private TopReachedListener listener;

    public interface TopReachedListener {
        public void onReachedTop();
    }

    /** Told when the user taps the retry button of a message that failed to send. */
    public interface RetryListener {
        void onRetry(ChatMsgInfo message);
    }

    private RetryListener retryListener;

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty list has nothing to bind, and the reversed index below would be negative.
        if (messages.size() <= 0) {
            return;
        }
        // Fires every time the top row is bound, including when the user scrolls back up, so the
        // listener can be called repeatedly.
        if (position <= 0 && listener != null) {
            listener.onReachedTop();
        }
        // Reverse mapping: with messages [C, B, A], position 0 reads index 2 (A, the oldest) and
        // position 2 reads index 0 (C, the newest).
        ChatMsgInfo messageInfo = messages.get(messages.size() - 1 - position);
        if (holder instanceof ChatMessageAdapter.MineViewHolder) {
            MineViewHolder mineHolder = (MineViewHolder) holder;
            // Call entries show the white video icon. State 2 shows the failure text, and state 1
            // shows leaveTime minus enterTime as formatted by TimeUtils.formatDuration.
            if (messageInfo.callInfo != null) {
                TextViewDrawables.setLeftDrawable(mineHolder.contentText, R.mipmap.msg_chat_video_white_icon);
                if (messageInfo.callInfo.state == 2) {
                    mineHolder.contentText.setText(R.string.message_call_failed);
                } else if (messageInfo.callInfo.state == 1) {
                    mineHolder.contentText.setText(TimeUtils.formatDuration(messageInfo.callInfo.leaveTime - messageInfo.callInfo.enterTime));
                }
            } else {
                mineHolder.contentText.setText(messageInfo.content);
                // Set on every bind, so a recycled row does not keep another message's mark.
                mineHolder.retryButton.setVisibility(messageInfo.needRetry ? View.VISIBLE : View.GONE);
                // A new listener is made on each bind and captures this row's message, so a
                // recycled holder retries the message it currently shows.
                mineHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (retryListener != null) {
                            retryListener.onRetry(messageInfo);
                        }
                    }
                });
            }
            mineHolder.timeText.setText(TimeUtils.formatMessageTime(messageInfo.msgTime));
        } else if (holder instanceof ChatMessageAdapter.OtherViewHolder) {
            OtherViewHolder otherHolder = (OtherViewHolder) holder;
            // Mirrors the branch above but with the dark icon, and state 2 reads as a missed call
            // rather than a failed one; these rows have no retry button.
            if (messageInfo.callInfo != null) {
                TextViewDrawables.setLeftDrawable(otherHolder.contentText, R.mipmap.msg_chat_video_black_ic);
                if (messageInfo.callInfo.state == 2) {
                    otherHolder.contentText.setText(R.string.message_call_missed);
                } else if (messageInfo.callInfo.state == 1) {
                    otherHolder.contentText.setText(TimeUtils.formatDuration(messageInfo.callInfo.leaveTime - messageInfo.callInfo.enterTime));
                }
            } else {
                otherHolder.contentText.setText(messageInfo.content);
            }
            otherHolder.timeText.setText(TimeUtils.formatMessageTime(messageInfo.msgTime));
        }
    }

    /**
     * 在列表中添加聊天消息
     * @param chatMsg 聊天消息
     */
    public void addMessage(ChatMsgInfo chatMsg) {
        // The newest message goes to index 0, which the reverse mapping shows as the last row,
        // hence the insert notice at position size-1.
        messages.add(0, chatMsg);
        notifyItemInserted(messages.size() - 1);
    }

    /**
     * 设置下拉滚动到列表顶部的监听
     * @param listener 监听
     */
    public void setListener(TopReachedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置消息
     */
    public void setMessages(List<ChatMsgInfo> msgList) {
        // A null or empty list is ignored, so the current messages stay on screen rather than
        // being cleared.
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        messages.clear();
        messages.addAll(msgList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same reversed index as onBindViewHolder, so the row type matches the message
        // later bound into it.
        ChatMsgInfo chatMsg = messages.get(messages.size() - 1 - position);
        int viewType = VIEW_TYPE_UNKNOWN;
        // A message with no userInfo, or one from the current user, is treated as mine.
        if (chatMsg.userInfo != null && !UserAccountManager.getInstance().isCurrentUser(chatMsg.userInfo.userID)) {
            if (chatMsg.type == 1) {
                viewType = VIEW_TYPE_OTHER_TEXT;
            } else if (chatMsg.type == 2) {
                viewType = VIEW_TYPE_OTHER_CALL;
            }
        } else {
            if (chatMsg.type == 1) {
                viewType = VIEW_TYPE_MINE_TEXT;
            } else if (chatMsg.type == 2) {
                viewType = VIEW_TYPE_MINE_CALL;
            }
        }
        // A type other than 1 or 2 ends up as VIEW_TYPE_UNKNOWN, for which onCreateViewHolder
        // creates an empty row.
        if (viewType == VIEW_TYPE_UNKNOWN)
        	Logger.logDebug("MESSAGE_UNKNOW");
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // Text and call rows share one layout per side; onBindViewHolder tells them apart by
        // callInfo.
        if (VIEW_TYPE_MINE_TEXT == viewType) {
            View itemView = inflater.inflate(R.layout.item_chat_msg_mine, parent, false);
            holder = new MineViewHolder(itemView);
        } else if (VIEW_TYPE_MINE_CALL == viewType) {
            View itemView = inflater.inflate(R.layout.item_chat_msg_mine, parent, false);
            holder = new MineViewHolder(itemView);
        } else if (VIEW_TYPE_OTHER_TEXT == viewType) {
            View itemView = inflater.inflate(R.layout.item_chat_msg_others, parent, false);
            holder = new OtherViewHolder(itemView);
        } else if (VIEW_TYPE_OTHER_CALL == viewType) {
            View itemView = inflater.inflate(R.layout.item_chat_msg_others, parent, false);
            holder = new OtherViewHolder(itemView);
        } else {
            // Fallback for VIEW_TYPE_UNKNOWN: a bare View in an anonymous holder, which
            // onBindViewHolder leaves alone because it is neither holder class.
            holder = new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }
        return holder;
    }

    /**
     * 返回最新的一条消息
     * @return 最新一条消息
     */
    public ChatMsgInfo getLatestMessage() {
        // Index 0 holds the newest message; callers must ensure the list is not empty, or
        // LinkedList.get throws IndexOutOfBoundsException.
        return messages.get(0);
    }

    /**
     * 更新消息
     * @param chatMsg 需要更新的消息
     */
    public void updateMessage(ChatMsgInfo chatMsg) {
        int count = messages.size();
        // Matches on msgId, replaces only the first hit and converts the list index to a row
        // position: with 5 messages, index 0 (the newest) is row 4. When nothing matches, nothing
        // changes.
        for (int index = 0; index < count; index++) {
            if (messages.get(index).msgId.equals(chatMsg.msgId)) {
                Logger.logDebug("index=" + index);
                messages.set(index, chatMsg);
                notifyItemChanged(count - index - 1);
                break;
            }
        }
    }

    /**
     * 追加消息到列表底部,更新到界面上显示
     */
    public void appendMessages(List<ChatMsgInfo> tmp) {
        Logger.logDebug("messages=" + tmp);
        if (tmp == null || tmp.isEmpty()) {
            return;
        }
        // Older messages go to the list end, which the reverse mapping shows at rows 0 to n-1, so
        // the range insert starts at 0.
        messages.addAll(tmp);
        notifyItemRangeInserted(0, tmp.size());
    }

    public long getLastMsgTime() {
        // The last list element is the oldest loaded message; an empty list falls back to the
        // current time, the same start point loadRecentMessages uses.
        return messages == null || messages.isEmpty() ? System.currentTimeMillis() : messages.get(messages.size() - 1).msgTime;
    }

    /**
     * 我的消息记录
     */
    private class MineViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView timeText;
        ImageView retryButton;

        public MineViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.msg_chat_text_mine);
            timeText = (TextView) itemView.findViewById(R.id.msg_chat_text_time_mine);
            retryButton = (ImageView) itemView.findViewById(R.id.msg_chat_again_btn);
            // Caps the bubble width at two thirds of the screen using integer math, e.g. 1080 / 3
            // * 2 = 720 px.
            contentText.setMaxWidth(ScreenUtils.getScreenWidth(itemView.getContext()) / 3 * 2);
        }
    }

    /**
     * 对方的消息记录
     */
    private class OtherViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView timeText;

        public OtherViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.msg_chat_text_other);
            timeText = (TextView) itemView.findViewById(R.id.msg_chat_text_time_other);
            // Same two-thirds width cap as MineViewHolder.
            contentText.setMaxWidth(ScreenUtils.getScreenWidth(itemView.getContext()) / 3 * 2);
        }
    }
}
