package com.cynotro.common.view.recyclerview.cardhelper;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Turns a horizontal RecyclerView into a card pager: one card per swipe, the current card snapped
 * to the centre at full size and its neighbours shown shrunk at the edges.
 */
public class CardScaleHelper {

    /**
     * Width of the neighbour cards shown at each edge, in dp.
     */
    private static final int PEEK_WIDTH_DP = 30;

    /**
     * Size of a card one position away from the centre.
     */
    private static final float SIDE_SCALE = 0.85f;

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private RecyclerView recyclerView;
    private int currentItemPos;

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        int peek = (int) (PEEK_WIDTH_DP * recyclerView.getResources().getDisplayMetrics().density + 0.5f);
        recyclerView.setPadding(peek, recyclerView.getPaddingTop(), peek, recyclerView.getPaddingBottom());
        recyclerView.setClipToPadding(false);

        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateCurrentItemPos();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scaleCards();
            }
        });

        recyclerView.scrollToPosition(currentItemPos);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scaleCards();
            }
        });
    }

    /**
     * Before attachToRecyclerView this only sets the card shown first.
     */
    public void setCurrentItemPos(int position) {
        currentItemPos = position;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * The position of the card nearest the centre; before any layout, the last one set or
     * settled on.
     */
    public int getCurrentItemPos() {
        updateCurrentItemPos();
        return currentItemPos;
    }

    private void updateCurrentItemPos() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(recyclerView.getLayoutManager());
        if (snapView != null) {
            int position = recyclerView.getChildAdapterPosition(snapView);
            if (position != RecyclerView.NO_POSITION) {
                currentItemPos = position;
            }
        }
    }

    /**
     * Scales each card by its distance from the centre: full size at the centre, SIDE_SCALE one
     * card width away and beyond.
     */
    private void scaleCards() {
        if (recyclerView == null) {
            return;
        }
        float center = (recyclerView.getPaddingLeft() + recyclerView.getWidth() - recyclerView.getPaddingRight()) / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getWidth() <= 0) {
                continue;
            }
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float fraction = Math.min(1f, Math.abs(childCenter - center) / child.getWidth());
            float scale = 1f - (1f - SIDE_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
