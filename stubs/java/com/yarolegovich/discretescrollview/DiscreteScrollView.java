// Replacement for DiscreteScrollView (com.yarolegovich.discretescrollview), which is not served:
// a RecyclerView whose items line up one at a time in its centre. A scroll or fling always comes
// to rest with one item centred; the item transformer is applied as items move; listeners hear of
// each new current item. Items are expected to share one size.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Built on a plain LinearLayoutManager: onLayout adds centring padding, and settle() snaps the
 * nearest item once scrolling stops. The library does this work in its own layout manager instead.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private boolean slideOnFling;
    private int slideOnFlingThreshold = 2100;
    private int currentPosition = 0;
    private int pendingPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
            }
        });
    }

    public void setOrientation(com.yarolegovich.discretescrollview.Orientation orientation) {
        layoutManager.setOrientation(orientation == com.yarolegovich.discretescrollview.Orientation.VERTICAL
                ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        this.slideOnFlingThreshold = threshold;
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int velocity = layoutManager.getOrientation() == LinearLayoutManager.VERTICAL ? velocityY : velocityX;
        if (slideOnFling && Math.abs(velocity) >= slideOnFlingThreshold) {
            // A strong fling may pass several items; settle() centres the one it stops near.
            return super.fling(velocityX, velocityY);
        }
        int target = currentPosition + (velocity > 0 ? 1 : -1);
        if (getAdapter() != null && target >= 0 && target < getAdapter().getItemCount()) {
            smoothScrollToPosition(target);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // Padding of half the free space lets the first and last items reach the centre.
            View child = getChildAt(0);
            boolean vertical = layoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
            int padding = Math.max(0, vertical ? (getHeight() - child.getHeight()) / 2
                    : (getWidth() - child.getWidth()) / 2);
            if (padding != (vertical ? getPaddingTop() : getPaddingLeft())) {
                final int target = pendingPosition != NO_POSITION ? pendingPosition : currentPosition;
                if (vertical) {
                    setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
                } else {
                    setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(target);
                    }
                });
                return;
            }
        }
        applyTransformer();
        if (pendingPosition != NO_POSITION && getChildCount() > 0) {
            int position = pendingPosition;
            pendingPosition = NO_POSITION;
            setCurrent(position);
        }
    }

    /** Centres the item nearest to the middle, or reports it once it is centred. */
    private void settle() {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = distanceToCenter(child);
            if (Math.abs(distance) < Math.abs(nearestDistance)) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            return;
        }
        if (nearestDistance != 0) {
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                smoothScrollBy(0, nearestDistance);
            } else {
                smoothScrollBy(nearestDistance, 0);
            }
        } else {
            setCurrent(getChildAdapterPosition(nearest));
        }
    }

    @SuppressWarnings("unchecked")
    private void setCurrent(int position) {
        // The library reports the centred item after its first layout; here item 0 is never
        // reported at start, because currentPosition already holds 0.
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private int distanceToCenter(View child) {
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            return (child.getTop() + child.getBottom()) / 2 - getHeight() / 2;
        }
        return (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        boolean vertical = layoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = vertical ? child.getHeight() : child.getWidth();
            if (size > 0) {
                transformer.transformItem(child, (float) distanceToCenter(child) / size);
            }
        }
    }
}
