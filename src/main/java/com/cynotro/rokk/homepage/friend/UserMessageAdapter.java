/*
 * Shows user messages as cards. RecyclerView's create and bind callbacks hand off to createHolder
 * and bindItem: createHolder inflates the shared card layout set up by CardAdapterHelper, and
 * bindItem fills it through CardBinder from the message's user info only.
 */
package com.cynotro.rokk.homepage.friend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynotro.common.view.recyclerview.BaseRecyclerAdapter;
import com.cynotro.common.view.recyclerview.cardhelper.CardAdapterHelper;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.UserMsgInfo;
import com.cynotro.rokk.homepage.discovery.CardBinder;

public class UserMessageAdapter extends BaseRecyclerAdapter {

    private CardBinder.CardActionListener cardListener;
    private CardAdapterHelper cardHelper = new CardAdapterHelper();

    public CardBinder.CardViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_card_item, parent, false);

        // Each new card is set up against its parent by the helper before it is wrapped.
        cardHelper.setupItemView(parent, itemView);
        return new CardBinder.CardViewHolder(itemView);
    }

    public void setCardListener(CardBinder.CardActionListener cardListener) {
        this.cardListener = cardListener;
    }

    public void bindItem(CardBinder.CardViewHolder holder, int position) {
        // Every item must be a UserMsgInfo, or this cast throws ClassCastException.
        UserMsgInfo msgInfo = (UserMsgInfo) getItem(position);
        // Only the sender's profile is bound, and taps go to cardListener, which stays null until
        // setCardListener runs.
        CardBinder.bindCard(holder, msgInfo.userInfo, cardListener);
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
