/*
 * Keeps its own copy of the category list and shows each entry's name in a reused TextView row.
 * getCategory checks the index, so a caller passing any position gets null instead of an
 * exception. getView indexes directly because the list only asks for positions below getCount.
 */
package com.cynotro.rokk.soundpage.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MusicCategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The music categories, one name a row.
 */
public class CategoryAdapter extends BaseAdapter {

    private final List<MusicCategoryInfo> categories = new ArrayList<>();

    /**
     * Keeps a copy of the list.
     */
    public void setData(List<MusicCategoryInfo> list) {
        // Clearing first makes setData a full replace; a null list leaves the adapter empty but
        // still notifies, so zero rows are shown.
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Null for a position with no category.
     */
    public MusicCategoryInfo getCategory(int position) {
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever a new list reorders the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_category, parent, false);
        }
        row.setText(categories.get(position).name);
        return row;
    }
}
