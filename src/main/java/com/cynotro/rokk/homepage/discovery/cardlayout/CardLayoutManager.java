/*
 * Stacks cards centered on top of each other for the swipe deck, attaching at most four items and
 * scaling deeper cards down. Children are added from the deepest position up to position 0, so
 * child index 0 is the bottom card and the last child is the top one, which CardSwipeCallback
 * relies on when it finds the top view and rescales cards during a drag.
 */
package com.cynotro.rokk.homepage.discovery.cardlayout;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class CardLayoutManager extends RecyclerView.LayoutManager
{
    private RecyclerView recyclerView;

    private ItemTouchHelper touchHelper;

    public CardLayoutManager(@NonNull RecyclerView recyclerView, @NonNull ItemTouchHelper touchHelper)
    {
        this.recyclerView = requireNonNull(recyclerView);
        this.touchHelper = requireNonNull(touchHelper);
    }

    private static <T> T requireNonNull(T object)
    {
        if (object == null)
        {
            throw new NullPointerException();
        }
        return object;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        //先清空当前的子视图
        detachAndScrapAttachedViews(recycler);
        final int itemCount = getItemCount();
        // With 10 items this is 3, laying out positions 3 to 0; with 2 items it is 1; with 0 it is
        // -1 and nothing is laid out.
        final int visibleCount = itemCount > 3 ? 3 : itemCount - 1;
        for (int position = visibleCount; position >= 0; position--)
        {
            View view = recycler.getViewForPosition(position);

            addView(view);
            measureChildWithMargins(view, 0, 0);

            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);

            layoutDecoratedWithMargins(
                    view,
                    widthSpace / 2,
                    heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view),
                    heightSpace / 2 + getDecoratedMeasuredHeight(view)
            );

            //最底层的卡片与上一层缩放相同
            float scale = 1.0f;
            // Positions 0 to 2 get 1.0, 0.9 and 0.8, and position 3 also gets 0.8, matching the
            // card above it.
            if (position == 3)
            {
                scale = 1.0f - 0.1f * (position - 1);
            }
            else if (position > 0)
            {
                scale = 1.0f - 0.1f * position;
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
