/*
 * Overlay that puts a white list of three sex choices on a half-transparent backdrop added to the
 * decor view. show marks the saved filter from ConfigPreference and attaches the overlay once. A
 * row tap marks that row, removes the overlay and then reports the code, while dismiss only
 * detaches it. The caller sets the list's top margin so the list clears the title bar.
 */
package com.cynotro.rokk.homepage.discovery;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynotro.common.view.recyclerview.BaseRecyclerAdapter;
import com.cynotro.rokk.tool.cache.preference.ConfigPreference;

import java.util.Arrays;

/**
 * Sex filter list of the discovery tab, shown over the window below the title bar. A tap on a row
 * closes it and reports the SexFilterAdapter code; a tap outside the list only closes it.
 */
public class DiscoverySexFilterView extends FrameLayout {

    public interface OnSexSelectedListener {
        void onSexSelected(int sex);
    }

    private final RecyclerView listView;
    private final SexFilterAdapter adapter;
    private OnSexSelectedListener onSexSelectedListener;

    public DiscoverySexFilterView(Context context) {
        super(context);
        // 0x80000000 is black at half opacity, which dims the screen behind the list.
        setBackgroundColor(0x80000000);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter = new SexFilterAdapter();
        // Rows appear in this order, all, female, male, and getItem maps a position back to its
        // code.
        adapter.setItems(Arrays.asList(SexFilterAdapter.SEX_ALL, SexFilterAdapter.SEX_FEMALE, SexFilterAdapter.SEX_MALE));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int sex = adapter.getItem(position);
                adapter.setSelectedSex(sex);
                dismiss();
                if (onSexSelectedListener != null) {
                    onSexSelectedListener.onSexSelected(sex);
                }
            }
        });

        listView = new RecyclerView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFilterViewMarginTop(int marginTop) {
        ((LayoutParams) listView.getLayoutParams()).topMargin = marginTop;
        listView.requestLayout();
    }

    public void setOnSexSelectedListener(OnSexSelectedListener listener) {
        this.onSexSelectedListener = listener;
    }

    /**
     * Marks the saved choice and adds the view over the whole decor view.
     */
    public void show(ViewGroup decorView) {
        adapter.setSelectedSex(ConfigPreference.getGenderDiscoveryFilter());
        // The parent check keeps a second show from adding the view again, which a ViewGroup
        // refuses for a view that already has a parent.
        if (getParent() == null) {
            decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
