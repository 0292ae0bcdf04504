/*
 * Shows mask categories as a horizontal strip sized so five and a half items fit across the
 * screen, with one selected tab and a red dot on categories that MaskCateInfoTable reports as
 * needing an update. setCategories hands the list to the inner adapter and refreshes it. A tap
 * clears the dot and saves the category to that table. It then either opens the mask editor for
 * the special category ID, or moves the selection and reports the category's ID, its masks and the
 * former dot state to the listener set with setOnMaskCateSelectedListener.
 */
package com.cynotro.rokk.homepage.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.util.ViewUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MaskCategoryInfo;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.record.MaskEditActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.cache.table.MaskCateInfoTable;

import java.util.List;

public class MaskCategoryView extends RecyclerView {

    private CategorySelectedListener categoryListener;
    private CategoryAdapter categoryAdapter;

    public MaskCategoryView(Context context) {
        this(context, null, 0);
    }

    public MaskCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter();
        this.setAdapter(categoryAdapter);
    }

    public void setCategories(List<MaskCategoryInfo> mList) {
        // The list is used as given and selectedIndex is kept, so the same position stays
        // highlighted after a new list; null gives an empty strip.
        categoryAdapter.categories = mList;
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setOnMaskCateSelectedListener(CategorySelectedListener listener) {
        categoryListener = listener;
    }

    private class CategoryAdapter extends RecyclerView.Adapter {

        List<MaskCategoryInfo> categories;
        int itemWidth;
        /**
         * Position of the highlighted tab; it starts at 0, so the first category is highlighted
         * before any tap.
         */
        int selectedIndex;

        public CategoryAdapter() {
            // Width per item: on a 1080-pixel-wide screen, 1080 / 5.5 = 196.36, truncated to 196
            // pixels, so five items and half of a sixth fit.
            itemWidth = (int)(ScreenUtils.getScreenWidth(MaskCategoryView.this.getContext()) / 5.5f);
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask_cate, parent, false);
            itemView.getLayoutParams().width = itemWidth;
            return new CategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategory((CategoryViewHolder) holder, position);
        }

        public void bindCategory(final CategoryViewHolder viewHolder, int position) {
            final MaskCategoryInfo category = categories.get(position);
            // Icons starting with "http" load remotely with a default placeholder; any other value
            // must be a decimal drawable resource ID, since Integer.valueOf throws on anything
            // else.
            if (category.iconUrl.startsWith("http")) {
                ImageLoader2.getInstance().displayImage(viewHolder.iconView, category.iconUrl, R.mipmap
                        .mask_cate_default);
            } else {
                viewHolder.iconView.setImageResource(Integer.valueOf(category.iconUrl));
            }

            if (MaskCateInfoTable.getInstance().needsUpdate(category)) {
                viewHolder.redDotView.setVisibility(VISIBLE);
            } else {
                viewHolder.redDotView.setVisibility(GONE);
            }

            // The background is set or cleared on every bind because views are recycled; comparing
            // with the holder's adapter position keeps the highlight right when rows move.
            if (selectedIndex == viewHolder.getAdapterPosition()) {
                viewHolder.itemView.setBackgroundResource(R.drawable.mask_tab_selected);
            } else {
                ViewUtil.setBackground(viewHolder.itemView, (Drawable) null);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dot state is read before it is cleared, so the listener learns whether
                    // this category had pending updates.
                    boolean notify = viewHolder.redDotView.getVisibility() == VISIBLE;
                    if (notify) {
                        viewHolder.redDotView.setVisibility(GONE);
                        MaskCateInfoTable.getInstance().saveInfo(category);
                    }
                    // The editor category opens a separate screen and leaves the selection
                    // unchanged.
                    if ("88888888".equalsIgnoreCase(category.categoryID)) { //MaskEdit
                        MaskEditActivity.start(BaseActivity.getTopActivity());
                        AnalyticsEvents.logMaskCate("mask_setting");
                    } else if (selectedIndex != viewHolder.getAdapterPosition()) {
                        int lastSelect = selectedIndex;
                        selectedIndex = viewHolder.getAdapterPosition();
                        notifyItemChanged(lastSelect);
                        notifyItemChanged(selectedIndex);
                        categoryListener.onCategorySelected(category.categoryID, category.maskInfoList, notify);
                        AnalyticsEvents.logMaskCate(category.title);
                    }
                }
            });
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            View redDotView;
            CategoryViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.mask_cate_icon);
                redDotView = itemView.findViewById(R.id.red_dot);
            }
        }
    }

    public interface CategorySelectedListener {
        void onCategorySelected(String cateId, List<MaskInfo> maskInfos, boolean needsUpdate);
    }
}
