/*
 * Supplies UserInfo entries from the base adapter's dataList to discovery cards:
 * onCreateViewHolder inflates one card view into a CardViewHolder, and onBindViewHolder hands each
 * holder, its UserInfo and the current cardListener to CardBinder.bindCard, which fills every
 * view.
 */
package com.cynotro.rokk.homepage.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.view.recyclerview.BaseRecyclerAdapter;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.UserInfo;

public class CardAdapter extends BaseRecyclerAdapter<UserInfo, CardBinder.CardViewHolder>
{
    /**
     * Passed to bindCard at bind time, so setting it after cards are bound affects only cards
     * bound later.
     */
    private CardBinder.CardActionListener cardListener;

    @Override
    public CardBinder.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_card_item, parent, false);
        CardBinder.CardViewHolder holder = new CardBinder.CardViewHolder(itemView);
        return holder;
    }

    @Override
    public void removeItem(UserInfo data)
    {
        if (data != null)
        {
            // indexOf and remove both match by equals; a null or absent entry changes nothing
            // beyond a log line, and a found one triggers a full rebind.
            int index = dataList.indexOf(data);

            Logger.logDebug("index=" + index);

            if (index>=0)
            {
                dataList.remove(data);
                notifyDataSetChanged();
            }
            else
            {
                Logger.logDebug("data=" + data);
            }
        }
    }

    public void setCardListener(CardBinder.CardActionListener cardListener)
    {
        this.cardListener = cardListener;
    }

    @Override
    public void onBindViewHolder(CardBinder.CardViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        UserInfo data = dataList.get(position);
        Logger.logDebug("position=" + position + "; userInfo=" + data);
        CardBinder.bindCard(holder, data, cardListener);
    }

}
