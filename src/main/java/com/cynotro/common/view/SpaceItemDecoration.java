/*
 * Adds spacing around RecyclerView items so that the gap between neighbors and at the outer edges
 * is one spacing wide. getItemOffsets picks the grid or the linear rule from the layout manager.
 * Each rule gives every item its top and left offset (and, in linear lists, the other cross-axis
 * side), and adds the closing side only for items on the far edge, so inner gaps are not doubled.
 * Any other layout manager gets no offsets.
 */
package com.cynotro.common.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynotro.common.debug.Logger;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;

    public SpaceItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * In vertical lists every item gets top, left and right spacing, and only the last adapter
     * position also gets bottom, so two neighbors are exactly one verticalSpacing apart.
     * Horizontal lists mirror this, adding right only on the last item.
     */
    private void applyLinearOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.bottom = verticalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
        } else {
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = horizontalSpacing;
            }
            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.bottom = verticalSpacing;
        }
    }

    private void applyGridOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int totalCount = layoutManager.getItemCount();
        // Remainder of totalCount over getSpanCount(), e.g. 10 and 3 gives 1.
        int extraCount = totalCount % layoutManager.getSpanCount();
        int index = parent.getChildAdapterPosition(view);
        Logger.logDebug("view=" + view.getWidth());
        // In a vertical grid the last row gets the bottom spacing and the last column the right
        // spacing; top and left go on every cell.
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            // The threshold depends on the remainder: total 9, span count 3 gives index above 5;
            // total 10, span count 3 gives index above 8.
            if (extraCount == 0 && index > totalCount - layoutManager.getSpanCount() - 1) {
                outRect.bottom = verticalSpacing;
            } else if (extraCount != 0 && index > totalCount - extraCount - 1) {
                outRect.bottom = verticalSpacing;
            }

            // Multiples of the span count minus one match, e.g. 3 selects indexes 2, 5 and 8.
            if ((index + 1) % layoutManager.getSpanCount() == 0) {
                outRect.right = horizontalSpacing;
            }

            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;

        } else {
            // In a horizontal grid the spans are rows. The same thresholds pick the last column
            // for right spacing, and (index + 1) % spanCount picks the bottom row; for example,
            // span count 2 gives indexes 1, 3 and 5 the bottom offset.
            if (extraCount == 0 && index > totalCount - layoutManager.getSpanCount() - 1) {
                outRect.right = horizontalSpacing;
            } else if (extraCount != 0 && index > totalCount - extraCount - 1) {
                outRect.right = horizontalSpacing;
            }

            if ((index + 1) % layoutManager.getSpanCount() == 0) {
                outRect.bottom = verticalSpacing;
            }

            outRect.top = verticalSpacing;
            outRect.left = horizontalSpacing;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // take the linear path.
        if (layoutManager instanceof GridLayoutManager) {
            applyGridOffsets(outRect, view, parent, state);
        } else if (layoutManager instanceof LinearLayoutManager) {
            applyLinearOffsets(outRect, view, parent, state);
        }
    }
}
