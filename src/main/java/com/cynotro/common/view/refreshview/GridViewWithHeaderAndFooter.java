/*
 * Wraps whatever adapter the grid is given in an adapter that pads the last item row with blank
 * cells and then adds one whole row per footer view, so the footers sit below the items and span
 * every column. The grid keeps its own scroll listener attached, passes each event on to the one
 * set through setOnScrollListener, and then calls the footer listener when the last cell is on
 * screen. Footers live in FullWidthLayout containers in footerViews, which the adapter reads on
 * every count and view call, so adding a footer only has to notify the adapter.
 */
package com.cynotro.common.view.refreshview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows footer views below its items, each one across the whole width, and tells a
 * listener when a footer scrolls into view.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Index i holds the footer of the i-th row after the items, in the order the footers were
     * added.
     */
    private final List<FullWidthLayout> footerViews = new ArrayList<>();
    /**
     * Null until a non-null adapter is set, and set back to null by setAdapter(null).
     */
    private FooterAdapter footerAdapter;
    private OnFootVisibleListener footVisibleListener;
    /**
     * Set by callers through setOnScrollListener and fed by the grid's own listener, never
     * attached to the grid itself.
     */
    private OnScrollListener userScrollListener;

    public GridViewWithHeaderAndFooter(Context context) {
        this(context, null);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super because the override below only stores its argument, so passing through it
        // would put this forwarder in userScrollListener instead of on the grid.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // The footers are the last rows, so the last cell on screen means a footer shows.
                if (footVisibleListener != null && !footerViews.isEmpty() && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Runs on every onScroll call made while the end is on screen, not only when
                    // it first appears: with 10 cells in all, first visible 6 and 4 visible gives
                    // 6 + 4 >= 10.
                    footVisibleListener.onFootVisible();
                }
            }
        });
    }

    public void addFooterView(View view) {
        // The wrapper makes the grid measure the footer across all columns rather than at one
        // column's width.
        FullWidthLayout container = new FullWidthLayout(getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width is forced to MATCH_PARENT; only the footer's own height is kept, and
        // WRAP_CONTENT is used when it has no layout params.
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                params != null ? params.height : FrameLayout.LayoutParams.WRAP_CONTENT));
        footerViews.add(container);
        // Before setAdapter there is no wrapper to notify, and none is needed, because a wrapper
        // made later reads footerViews directly.
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (footerAdapter != null) {
            // Unhooks the old wrapper from its adapter so the discarded wrapper stops passing on
            // that adapter's changes.
            footerAdapter.release();
        }
        footerAdapter = adapter != null ? new FooterAdapter(adapter) : null;
        // The grid holds the wrapper, so getAdapter returns the FooterAdapter, not the adapter
        // passed in.
        super.setAdapter(footerAdapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only stored; the listener attached in the constructor stays on the grid and forwards to
        // this one.
        this.userScrollListener = listener;
    }

    public void setFootVisibleListener(OnFootVisibleListener listener) {
        this.footVisibleListener = listener;
    }

    public interface OnFootVisibleListener {
        void onFootVisible();
    }

    /**
     * Measures itself as wide as the grid, not as one column, so its footer spans every column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width less its padding: a 1080 px grid with 16 px padding on
            // each side gives 1048. Before the grid is measured this is not positive and the spec
            // the grid passed in is kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The wrapped items, then blank cells up to the end of their last row, then one row per
     * footer: the footer in the first cell and blank cells of the footer's height after it.
     */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter wrapped;
        /**
         * The grid observes only this wrapper, so changes in the wrapped adapter must be passed on
         * to reach it.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        FooterAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        private int columns() {
            // At least 1, so the row rounding and footer counts below never divide by zero or go
            // negative.
            return Math.max(1, getNumColumns());
        }

        private int paddedItemCount() {
            int count = wrapped.getCount();
            int columns = columns();
            // Rounds up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 = 9, two blank
            // cells; 6 items give 6 and 0 give 0.
            return (count + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            // Each footer takes a full row: 7 items, 3 columns and 2 footers give 9 + 2 * 3 = 15
            // cells.
            return paddedItemCount() + footerViews.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < wrapped.getCount() ? wrapped.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Blank and footer cells can't be clicked, so the grid has to ask isEnabled for each
            // position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < wrapped.getCount() && wrapped.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // The extra type, numbered wrapped.getViewTypeCount(), is shared by the blank cells so
            // they are recycled only among themselves.
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < wrapped.getCount()) {
                return wrapped.getItemViewType(position);
            }
            // Offset into the footer rows; it is negative for the blank cells that finish the last
            // item row.
            int footerPosition = position - paddedItemCount();
            // With 3 columns, offsets 0, 3 and 6 are footer cells and the rest are blanks.
            if (footerPosition >= 0 && footerPosition % columns() == 0) {
                // A footer view is never handed to another cell.
                return ITEM_VIEW_TYPE_IGNORE;
            }
            return wrapped.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < wrapped.getCount()) {
                return wrapped.getView(position, convertView, parent);
            }
            int footerPosition = position - paddedItemCount();
            if (footerPosition >= 0 && footerPosition % columns() == 0) {
                // The row number within the footer rows picks the footer: offset 3 in 3 columns
                // gives footer 1.
                return footerViews.get(footerPosition / columns());
            }
            // A recycled view here can only be a blank cell, because footer cells are typed
            // ITEM_VIEW_TYPE_IGNORE and never recycled.
            View blank = convertView != null ? convertView : new View(parent.getContext());
            blank.setVisibility(INVISIBLE);
            // No height of its own: a row is as tall as its tallest cell.
            blank.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            return blank;
        }
    }
}
