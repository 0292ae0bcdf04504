package com.cynotro.common.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that holds its items in dataList. Subclasses create and bind the holders;
 * every change to the items refreshes the whole list, because rows may depend on their
 * neighbours (e.g. a date header shown only when the month changes).
 * An item view given this adapter as its OnClickListener reports clicks to the
 * OnItemClickListener with its position in the RecyclerView's adapter.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements View.OnClickListener {

    protected List<T> dataList = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Nothing shared to bind; subclasses call this first and bind their own views.
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Null for a position outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    /**
     * The live backing list, not a copy.
     */
    public List<T> getItems() {
        return dataList;
    }

    public void setItems(List<T> items) {
        dataList.clear();
        if (items != null) {
            dataList.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        dataList.add(Math.max(0, Math.min(position, dataList.size())), item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first item equal to the given one; nothing happens if there is none.
     */
    public void removeItem(T item) {
        if (dataList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (!(parent instanceof RecyclerView)) {
            return;
        }
        int position = ((RecyclerView) parent).getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
