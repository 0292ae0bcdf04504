/*
 * A RecyclerView item animator for the home page whose four overrides forward every argument to
 * DefaultItemAnimator unchanged. Pre-layout and post-layout records, view holder reuse and change
 * animations all behave exactly as in the default animator.
 */
package com.cynotro.rokk.homepage.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Swapping this in for a plain DefaultItemAnimator changes nothing visible. Any of the four
 * methods can be given its own body without touching the rest, since each one only returns the
 * superclass result.
 */
public class HomeItemAnimator extends DefaultItemAnimator {
    @Override
    @NonNull
    public RecyclerView.ItemAnimator.ItemHolderInfo recordPostLayoutInformation(@NonNull RecyclerView.State state, @NonNull RecyclerView.ViewHolder viewHolder) {
        return super.recordPostLayoutInformation(state, viewHolder);
    }

    @Override
    @NonNull
    public RecyclerView.ItemAnimator.ItemHolderInfo recordPreLayoutInformation(@NonNull RecyclerView.State state, @NonNull RecyclerView.ViewHolder viewHolder, int changeFlags, @NonNull List<Object> payloads) {
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
    }

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
        return super.canReuseUpdatedViewHolder(viewHolder);
    }

    /**
     * The old and new holders and the from/to coordinates reach the default cross-fade and move
     * logic untouched. The return value tells RecyclerView whether a pending animation was queued.
     */
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
    }
}
