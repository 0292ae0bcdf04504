/*
 * Drives swipe-to-dismiss for the deck laid out by CardLayoutManager. While a card is dragged,
 * onChildDraw tilts it, grows the cards beneath and reports progress to the CardSwipeListener;
 * onSwiped finds the item in items by adapter position, refreshes the adapter, reports the item
 * and signals an empty adapter. A mostly vertical drag gets Float.MAX_VALUE from the threshold and
 * velocity hooks, so it cannot dismiss. recyclerView is stored in onChildDraw and is null until
 * the first drag frame.
 */
package com.cynotro.rokk.homepage.discovery.cardlayout;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.cynotro.common.debug.Logger;

import java.util.List;

public class CardSwipeCallback<T> extends ItemTouchHelper.Callback
{
    private static final boolean LOG_ENABLED = true;

    private final RecyclerView.Adapter adapter;

    /**
     * Must follow the adapter's data order, since onSwiped indexes it with the adapter position.
     */
    private List<T> items;

    private CardSwipeListener<T> listener;

    private RecyclerView recyclerView;

    public CardSwipeCallback(@NonNull RecyclerView.Adapter adapter, @NonNull List<T> items)
    {
        this.adapter = requireNonNull(adapter);
        this.items = requireNonNull(items);
    }

    public CardSwipeCallback(@NonNull RecyclerView.Adapter adapter, @NonNull List<T> items, CardSwipeListener<T> listener)
    {
        this.adapter = requireNonNull(adapter);
        this.items = requireNonNull(items);
        this.listener = listener;
    }

    private static <T> T requireNonNull(T object)
    {
        if (object == null)
        {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * getX minus getLeft is the horizontal translation; a drag of 10 px across and 30 px down
     * gives 100 < 900, so the card counts as vertically offset.
     */
    private boolean isVerticallyOffset(View view)
    {
        if (view == null)
        {
            return false;
        }

        return Math.pow(view.getX() - view.getLeft(), 2) <
                Math.pow(view.getY() - view.getTop(), 2);
    }

    /**
     * getSwipeThreshold(viewHolder) below returns Float.MAX_VALUE for a mostly vertical offset. Width times that
     * overflows to infinity, so fraction becomes 0 and onSwiping reports UP.
     */
    private float getSwipeDistance(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        return recyclerView.getWidth() * getSwipeThreshold(viewHolder);
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue)
    {
        Logger.logDebug("getSwipeEscapeVelocity: " + defaultValue);
        // Before onChildDraw stores recyclerView the top card cannot be checked, and the halved
        // default is used.
        if (recyclerView != null)
        {
            View topView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if (isVerticallyOffset(topView))
            {
                return Float.MAX_VALUE;
            }
        }
        // Halving the default lets a slower fling dismiss a card.
        return super.getSwipeEscapeVelocity(defaultValue / 2);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder)
    {
        if (isVerticallyOffset(viewHolder.itemView))
        {
            return Float.MAX_VALUE;
        }
        else
        {
            // The library default of 0.5 becomes 0.25.
            float threshold = super.getSwipeThreshold(viewHolder) / 2;
            Logger.logDebug("getSwipeThreshold=" + threshold);
            return threshold;
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        int swipeFlags = 0;
        // Swiping is allowed only under CardLayoutManager, and dragging never.
        if (recyclerView.getLayoutManager() instanceof CardLayoutManager)
        {
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }

        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        this.recyclerView = recyclerView;

        View view = viewHolder.itemView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            float moveDistance = getSwipeDistance(recyclerView, viewHolder);
            // With a 1080 px wide RecyclerView and threshold 0.25 the distance is 270 px, so dX
            // 135 gives fraction 0.5 and a 7.5 degree tilt; the tilt uses the unclamped value, so
            // dX 540 tilts 30 degrees while scaling sees 1.0.
            float fraction = dX / moveDistance;

            view.setRotation(15 * fraction);

            if (fraction > 1.0f)
            {
                fraction = 1.0f;
            }
            else if (fraction < -1.0f)
            {
                fraction = -1.0f;
            }

            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount - 1; i++)
            {
                View underView = recyclerView.getChildAt(i);
                // The card just below the top one, i = childCount - 2, goes from 0.9 at rest to
                // 1.0 at fraction ±1, reaching the top card's size.
                float ratio = 1.0f - 0.1f * (childCount - i - 1) + 0.1f * Math.abs(fraction);

                underView.setScaleX(ratio);
                underView.setScaleY(ratio);
            }

            if (listener != null)
            {
                if (fraction != 0.0f)
                {
                    listener.onSwiping(
                            viewHolder,
                            fraction,
                            fraction < 0f ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT
                    );
                }
                else
                {
                    listener.onSwiping(viewHolder, fraction, ItemTouchHelper.UP);
                }
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        // Drops any touch listener left on the dismissed view before the item is reported.
        viewHolder.itemView.setOnTouchListener(null);

        // Positions outside items are skipped, and then neither notifyDataSetChanged() nor onSwiped runs.
        int position = viewHolder.getAdapterPosition();
        if (position >= 0 && position < items.size())
        {
            T item = items.get(position);

            adapter.notifyDataSetChanged();

            if (listener != null)
            {
                // items is not changed here; left maps to 1 and every other direction to 4 in the
                // code the listener receives.
                listener.onSwiped(
                        viewHolder,
                        item,
                        direction == ItemTouchHelper.LEFT ? 1 : 4
                );
            }
        }

        // Checked on every swipe, whether or not the position was in range.
        if (adapter.getItemCount() == 0 && listener != null)
        {
            listener.onAllCardsSwiped();
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);
        // onChildDraw rotated the card, so rotation is reset when the gesture ends and before the
        // view is reused.
        viewHolder.itemView.setRotation(0);
    }

    public void setListener(CardSwipeListener<T> listener)
    {
        this.listener = listener;
    }


    @Override
    public float getSwipeVelocityThreshold(float defaultValue)
    {
        Logger.logDebug("getSwipeVelocityThreshold: " + defaultValue);
        if (recyclerView != null)
        {
            View topView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if (isVerticallyOffset(topView))
            {
                return Float.MAX_VALUE;
            }
        }
        return super.getSwipeVelocityThreshold(defaultValue / 2);
    }

}
