/*
 * Shows call history entries as cards. RecyclerView's create and bind callbacks hand off to
 * createHolder and bindItem: createHolder inflates the shared card layout and lets
 * CardAdapterHelper set it up, and bindItem fills the card from the entry's other user through
 * CardBinder, then shows the call length in the chat-time label.
 */
package com.cynotro.rokk.homepage.friend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynotro.common.util.TimeUtils;
import com.cynotro.common.view.recyclerview.BaseRecyclerAdapter;
import com.cynotro.common.view.recyclerview.cardhelper.CardAdapterHelper;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.ChatInfo;
import com.cynotro.rokk.homepage.discovery.CardBinder;

public class CallHistoryAdapter extends BaseRecyclerAdapter {

    private CardBinder.CardActionListener cardListener;
    private CardAdapterHelper cardHelper = new CardAdapterHelper();

    public CardBinder.CardViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_card_item, parent, false);

        // The helper sets up each new card against its parent before the holder wraps it.
        cardHelper.setupItemView(parent, itemView);
        return new CardBinder.CardViewHolder(itemView);
    }

    public void setCardListener(CardBinder.CardActionListener cardListener) {
        this.cardListener = cardListener;
    }

    public void bindItem(CardBinder.CardViewHolder holder, int position) {
        // Every item in the adapter must be a ChatInfo, or this cast throws ClassCastException.
        ChatInfo chatInfo = (ChatInfo) getItem(position);
        // The card shows the other party's profile, and taps are routed to cardListener, which may
        // still be null if setCardListener has not been called.
        CardBinder.bindCard(holder, chatInfo.targetUserInfo, cardListener);

        holder.chatTimeText.setVisibility(View.VISIBLE);

        // The call length is leave minus enter time, in the units the entry stores. For example,
        // enterTime 1000 and leaveTime 61000 give 60000 to formatDuration.
        long duration = chatInfo.leaveTime - chatInfo.enterTime;
        holder.chatTimeText.setText(TimeUtils.formatDuration(duration));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because every holder this adapter creates comes from createHolder.
        bindItem((CardBinder.CardViewHolder) holder, position);
    }

}
