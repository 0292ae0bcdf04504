/*
 * Receives drag progress, each dismissed item with its direction code, and the empty-deck signal
 * from CardSwipeCallback.
 */
package com.cynotro.rokk.homepage.discovery.cardlayout;

import android.support.v7.widget.RecyclerView;

public interface CardSwipeListener<T>
{
    void onSwiping(RecyclerView.ViewHolder viewHolder, float dX, int direction);

    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    void onAllCardsSwiped();
}
