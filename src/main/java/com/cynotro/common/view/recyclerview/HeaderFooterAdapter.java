package com.cynotro.common.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a BaseRecyclerAdapter and shows header views above and footer views below its items.
 * Data calls go to the wrapped adapter; its change notifications are passed on with the
 * positions moved past the headers.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each header or footer view gets its own view type below this value, so a holder is never
     * reused for another header or footer.
     */
    private static final int VIEW_TYPE_BASE = Integer.MIN_VALUE / 2;

    private final BaseRecyclerAdapter innerAdapter;

    private final List<View> headerViews = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final List<Integer> footerTypes = new ArrayList<>();
    private int nextViewType = VIEW_TYPE_BASE;

    public HeaderFooterAdapter(BaseRecyclerAdapter adapter) {
        this.innerAdapter = adapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Adding a view that is already a header does nothing.
     */
    public void addHeaderView(View view) {
        if (view == null || headerViews.contains(view)) {
            return;
        }
        headerViews.add(view);
        headerTypes.add(nextViewType++);
        notifyItemInserted(headerViews.size() - 1);
    }

    /**
     * Null or a view that is not a header is ignored.
     */
    public void removeHeaderView(View view) {
        int index = headerViews.indexOf(view);
        if (view == null || index < 0) {
            return;
        }
        headerViews.remove(index);
        headerTypes.remove(index);
        notifyItemRemoved(index);
    }

    public void addFooterView(View view) {
        if (view == null || footerViews.contains(view)) {
            return;
        }
        footerViews.add(view);
        footerTypes.add(nextViewType++);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFooterView(View view) {
        int index = footerViews.indexOf(view);
        if (view == null || index < 0) {
            return;
        }
        footerViews.remove(index);
        footerTypes.remove(index);
        notifyItemRemoved(headerViews.size() + getDataCount() + index);
    }

    /**
     * Removes all items; header and footer views stay.
     */
    public void clear() {
        innerAdapter.clearItems();
    }

    public void setData(List data) {
        innerAdapter.setItems(data);
    }

    public void addData(List data) {
        innerAdapter.addItems(data);
    }

    /**
     * A new item goes first: it is the newest one.
     */
    public void addItem(Object item) {
        innerAdapter.addItem(0, item);
    }

    public void removeItem(Object item) {
        innerAdapter.removeItem(item);
    }

    public int getDataCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getDataCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = headerViews.size();
        if (position < headerCount) {
            return headerTypes.get(position);
        }
        int dataCount = getDataCount();
        if (position < headerCount + dataCount) {
            return innerAdapter.getItemViewType(position - headerCount);
        }
        return footerTypes.get(position - headerCount - dataCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int index = headerTypes.indexOf(viewType);
        if (index >= 0) {
            return new FixedViewHolder(detach(headerViews.get(index)));
        }
        index = footerTypes.indexOf(viewType);
        if (index >= 0) {
            return new FixedViewHolder(detach(footerViews.get(index)));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - headerViews.size());
    }

    /**
     * A header or footer view can only sit in one holder; a new holder takes it from the old one.
     * It spans the list's width and keeps its own height.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
        return view;
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
