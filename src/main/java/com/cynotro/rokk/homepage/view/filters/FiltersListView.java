/*
 * Shows a horizontal strip of filter thumbnails built from a fixed list of nineteen filters. The
 * constructor adds spacing and a horizontal layout manager. initialize then registers a
 * MaskSwitchObserver listener, builds the list and creates a FiltersAdapter; a tapped row reaches
 * the OnFilterSwitchListener as its ImageFilterType. setCurrentItem scrolls to a row and
 * highlights it without firing that listener. release must be called to detach the observer
 * listener from the shared MaskSwitchObserver.
 */
package com.cynotro.rokk.homepage.view.filters;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.facear.render.MaskSwitchObserver;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.FilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * filter navigation view
 *
 */
public class FiltersListView extends RecyclerView {

    private FiltersAdapter mAdapter;

    private List<FilterInfo> mFilterList;

    private OnFilterSwitchListener mOnFilterSwitchListener;

    /**
     * This value is computed once, when the class loads. With 9dp on each side, neighbouring
     * thumbnails end up 18dp apart, and the first and last sit 9dp from the edges.
     */
    private static final int ITEM_MARGIN = DensityUtil.dpToPx(9.0f);

    private ItemDecoration mItemDecoration = new ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {

            // Only horizontal offsets are set, and top and bottom stay at zero, which fits the
            // single horizontal row.
            outRect.left = ITEM_MARGIN;
            outRect.right = ITEM_MARGIN;
        }
    };

    /**
     * The listener is kept in a field so that release can remove the same instance that initialize
     * registered.
     */
    private MaskSwitchObserver.MaskSwitchListener mFilterChangeListener;

    public FiltersListView(Context context) {
        // Both shorter constructors chain to the three-argument one, so every way of building the
        // view runs the same setup.
        this(context, null);
    }

    public FiltersListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FiltersListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addItemDecoration(mItemDecoration);
        // The LinearLayoutManager installed here is what setCurrentItem later casts
        // getLayoutManager back to.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        initialize();
    }

    /**
     * Order matters here: buildFilterList must run before setFilters, because setFilters ignores a
     * null list and the strip would stay empty.
     */
    private void initialize() {
        mFilterChangeListener = new MaskSwitchObserver.MaskSwitchListener() {
            @Override
            public void onFilterChanged(ImageFilterType filterType) {
                // Filter changes reported through MaskSwitchObserver are handed to the adapter
                // rather than handled in this view.
                mAdapter.onFilterTypeChanged(filterType);
            }
        };
        MaskSwitchObserver.getInstance().addListener(mFilterChangeListener);

        // Build filter list.
        buildFilterList();

        mAdapter = new FiltersAdapter();
        mAdapter.setFilters(mFilterList);
        mAdapter.setOnFilterClickListener(new FiltersAdapter.OnFilterClickListener() {
            @Override
            public void onFilterClick(FilterInfo info) {

                // A click is dropped when no switch listener is set, so a listener attached later
                // only sees later taps. By then the adapter has already moved its highlight either
                // way.
                if (info == null || null == mOnFilterSwitchListener) {
                    return;
                }

                mOnFilterSwitchListener.onFilterSwitched(info.filterType);
            }
        });
        setAdapter(mAdapter);
    }

    /**
     * Rows are added in display order, starting with the unfiltered NONE entry, and their list
     * indices are the positions used by setCurrentItem and the adapter selection. Each name comes
     * from a string resource, and each thumbnail is an asset path that the adapter loads through
     * displayAssetImage. A new filter is added by appending a FilterInfo here with all three
     * fields set.
     */
    private void buildFilterList() {
        mFilterList = new ArrayList<>();

        FilterInfo filter1 = new FilterInfo();
        filter1.filterType = ImageFilterType.NONE;
        filter1.name = ResourceUtil.getString(R.string.filter_origin);
        filter1.thumbnail = "filter/filters_filterl_0_nor.png";
        mFilterList.add(filter1);

        FilterInfo filter2 = new FilterInfo();
        filter2.filterType = ImageFilterType.clean;
        filter2.name = ResourceUtil.getString(R.string.filter_clean);
        filter2.thumbnail = "filter/filter_clean_ic.png";
        mFilterList.add(filter2);

        FilterInfo filter3 = new FilterInfo();
        filter3.filterType = ImageFilterType.sweety;
        filter3.name = ResourceUtil.getString(R.string.filter_sweety);
        filter3.thumbnail = "filter/filter_sweety_ic.png";
        mFilterList.add(filter3);

        FilterInfo filter4 = new FilterInfo();
        filter4.filterType = ImageFilterType.nature;
        filter4.name = ResourceUtil.getString(R.string.filter_nature);
        filter4.thumbnail = "filter/filter_nature_ic.png";
        mFilterList.add(filter4);

        FilterInfo filter5 = new FilterInfo();
        filter5.filterType = ImageFilterType.rosy;
        filter5.name = ResourceUtil.getString(R.string.filter_rosy);
        filter5.thumbnail = "filter/filter_rosy_ic.png";
        mFilterList.add(filter5);

        FilterInfo filter6 = new FilterInfo();
        filter6.filterType = ImageFilterType.pink;
        filter6.name = ResourceUtil.getString(R.string.filter_pink);
        filter6.thumbnail = "filter/filter_pink_ic.png";
        mFilterList.add(filter6);

        FilterInfo filter7 = new FilterInfo();
        filter7.filterType = ImageFilterType.sunset;
        filter7.name = ResourceUtil.getString(R.string.filter_sunset);
        filter7.thumbnail = "filter/filter_sunset_ic.png";
        mFilterList.add(filter7);

        FilterInfo filter8 = new FilterInfo();
        filter8.filterType = ImageFilterType.lolita;
        filter8.name = ResourceUtil.getString(R.string.filter_lolita);
        filter8.thumbnail = "filter/filter_lolita_ic.png";
        mFilterList.add(filter8);

        FilterInfo filter9 = new FilterInfo();
        filter9.filterType = ImageFilterType.fresh;
        filter9.name = ResourceUtil.getString(R.string.filter_fresh);
        filter9.thumbnail = "filter/filter_fresh_ic.png";
        mFilterList.add(filter9);

        FilterInfo filter10 = new FilterInfo();
        filter10.filterType = ImageFilterType.crisp;
        filter10.name = ResourceUtil.getString(R.string.filter_crisp);
        filter10.thumbnail = "filter/filter_crisp_ic.png";
        mFilterList.add(filter10);

        FilterInfo filter11 = new FilterInfo();
        filter11.filterType = ImageFilterType.beach;
        filter11.name = ResourceUtil.getString(R.string.filter_beach_filter);
        filter11.thumbnail = "filter/filter_beach_ic.png";
        mFilterList.add(filter11);

        FilterInfo filter12 = new FilterInfo();
        filter12.filterType = ImageFilterType.build;
        filter12.name = ResourceUtil.getString(R.string.filter_build);
        filter12.thumbnail = "filter/build.png";
        mFilterList.add(filter12);

        FilterInfo filter13 = new FilterInfo();
        filter13.filterType = ImageFilterType.skyward1;
        filter13.name = ResourceUtil.getString(R.string.filter_skyward1);
        filter13.thumbnail = "filter/skyward1.png";
        mFilterList.add(filter13);

        FilterInfo filter14 = new FilterInfo();
        filter14.filterType = ImageFilterType.skyward2;
        filter14.name = ResourceUtil.getString(R.string.filter_skyward2);
        filter14.thumbnail = "filter/skyward2.png";
        mFilterList.add(filter14);

        FilterInfo filter15 = new FilterInfo();
        filter15.filterType = ImageFilterType.fire1;
        filter15.name = ResourceUtil.getString(R.string.filter_fire1);
        filter15.thumbnail = "filter/fire1.png";
        mFilterList.add(filter15);

        FilterInfo filter16 = new FilterInfo();
        filter16.filterType = ImageFilterType.fire2;
        filter16.name = ResourceUtil.getString(R.string.filter_fire2);
        filter16.thumbnail = "filter/fire2.png";
        mFilterList.add(filter16);

        FilterInfo filter17 = new FilterInfo();
        filter17.filterType = ImageFilterType.forest;
        filter17.name = ResourceUtil.getString(R.string.filter_forest);
        filter17.thumbnail = "filter/forest.png";
        mFilterList.add(filter17);

        FilterInfo filter18 = new FilterInfo();
        filter18.filterType = ImageFilterType.coast;
        filter18.name = ResourceUtil.getString(R.string.filter_coast);
        filter18.thumbnail = "filter/coast.png";
        mFilterList.add(filter18);

        FilterInfo filter19 = new FilterInfo();
        filter19.filterType = ImageFilterType.autumn;
        filter19.name = ResourceUtil.getString(R.string.filter_autumn);
        filter19.thumbnail = "filter/autumn.png";
        mFilterList.add(filter19);
    }

    /**
     * Removes the listener from the MaskSwitchObserver singleton. Without this call the singleton
     * keeps a reference to this view and its adapter after the screen is gone.
     */
    public void release() {

        MaskSwitchObserver.getInstance().removeListener(mFilterChangeListener);
    }

    /**
     * Scrolls so that the given row sits at the start edge with zero offset, then highlights it
     * through selectItem. selectItem notifies no click listener, so onFilterSwitched is not
     * called. The index refers to the order built in buildFilterList.
     */
    public void setCurrentItem(int position) {

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(position, 0);

        mAdapter.selectItem(position);
    }

    public void setOnFilterSwitchListener(OnFilterSwitchListener listener) {
        mOnFilterSwitchListener = listener;
    }

    /**
     * Receives only the ImageFilterType of the tapped row, after the adapter has already moved its
     * highlight.
     */
    public interface OnFilterSwitchListener {

        void onFilterSwitched(ImageFilterType filterType);
    }
}
