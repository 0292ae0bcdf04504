/*
 * Binds a list of FilterInfo rows to item views that show a thumbnail, a name and a selection
 * mask, and tracks one selected row by index. setFilters stores the list and picks the first
 * selection from the saved default filter. A click or selectItem moves the selection and redraws
 * only the old and new rows. A click is also passed to the registered OnFilterClickListener and
 * logged to analytics.
 */
package com.cynotro.rokk.homepage.view.filters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.common.view.RoundImageView;
import com.cynotro.facear.filter.ImageFilterType;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.FilterInfo;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.cache.preference.RendererPreference;

import java.util.List;

/**
 * adapter for navigator view
 *
 */
public class FiltersAdapter extends RecyclerView.Adapter {

    private List<FilterInfo> mFilters;

    /**
     * Index into mFilters of the highlighted row; it starts at 0, so the first row is highlighted
     * when no saved filter matches.
     */
    private int mSelectedPosition;

    private OnFilterClickListener mFilterClickListener;

    public interface OnFilterClickListener {

        void onFilterClick(FilterInfo filterInfo);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the view shows no rows until setFilters
        // gets a non-null list.
        return (null == mFilters) ? 0 : mFilters.size();
    }

    public void onFilterTypeChanged(ImageFilterType imageFilterType) {

    }

    /**
     * A null list is ignored, and the previous list and selection are kept. The loop scans every
     * row without breaking, so if two rows share the saved type the later one wins; if none match,
     * the previous selection index stays as it was.
     */
    public void setFilters(List<FilterInfo> filters) {

        if (null != filters) {
            // The stored value is an ImageFilterType ordinal: the selection is the row of that type
            int savedFilter = RendererPreference.getDefaultFilter();
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).filterType.ordinal() == savedFilter) {
                    mSelectedPosition = i;
                }
            }
            mFilters = filters;
            // A full refresh is used because both the rows and the selected index may have
            // changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the highlight the same way a click does, but it calls no listener and logs nothing, so
     * the caller decides what the new selection means.
     */
    public void selectItem(int itemIndex) {
        notifyItemChanged(mSelectedPosition);
        mSelectedPosition = itemIndex;
        notifyItemChanged(mSelectedPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilter((FilterViewHolder)holder, position);
    }

    public void bindFilter(final FilterViewHolder holder, int position) {

        // The row is read from the holder rather than from the position parameter, and the
        // highlight check below uses the same value.
        final FilterInfo info = mFilters.get(holder.getAdapterPosition());

        ImageLoader2.getInstance().displayAssetImage(holder.mIcon, info.thumbnail, R.mipmap.mask_default);
        holder.mName.setText(info.name);
        if (mSelectedPosition == holder.getAdapterPosition()) {
            holder.mMask.setVisibility(View.VISIBLE);
            // The selected row gets opaque white text and a visible mask; every other row hides
            // the mask and uses the translucent white resource colour.
            holder.mName.setTextColor(0xffffffff);
        } else {
            holder.mMask.setVisibility(View.GONE);
            holder.mName.setTextColor(ResourceUtil.getColor(R.color.com_text_white_trans));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notifyItemChanged is called with the previous index before it is overwritten
                // and with the new index after. Swapping the steps would pass the new index twice.
                notifyItemChanged(mSelectedPosition);
                // getAdapterPosition is read at click time, so the stored index follows the row
                // even if items moved after it was bound.
                mSelectedPosition = holder.getAdapterPosition();
                notifyItemChanged(mSelectedPosition);

                if (null != mFilterClickListener) {
                    mFilterClickListener.onFilterClick(info);
                }

                AnalyticsEvents.logFilterSelected(info.name);
            }
        });
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        mFilterClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_filter, parent, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        return holder;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        RoundImageView mIcon;

        RoundImageView mMask;

        TextView mName;

        public FilterViewHolder(View itemView) {
            super(itemView);

            mIcon = (RoundImageView)itemView.findViewById(R.id.filter_icon);
            mMask = (RoundImageView)itemView.findViewById(R.id.filter_mask_icon);
            mName = (TextView)itemView.findViewById(R.id.filter_name);
        }
    }


}
