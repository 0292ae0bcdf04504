/*
 * Shows the locally held masks in a four-column grid where the user toggles masks, selects all and
 * deletes the selection. MaskAdapter tracks selection per mask hashCode and reports the selected
 * count through SelectionListener, which switches the delete button between two colors. Deleting
 * removes the masks from the grid on the UI thread, then deletes each one on a pool thread and
 * posts an event for it. The screen slides in from the bottom and slides out the same way on close
 * or back.
 */
package com.cynotro.rokk.homepage.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.tool.ThreadPoolManager;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.ViewUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.datatype.event.MaskInfoEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.AnalyticsEvents;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MaskEditActivity extends BaseActivity {
    private static final String MASK_LIST_KEY = "mask_list";
    @BindView(R.id.btn_close)
    ImageView mCloseView;
    @BindView(R.id.mask_list)
    RecyclerView mMaskListView;
    @BindView(R.id.select_all)
    TextView mSelectAllView;
    @BindView(R.id.btn_delete)
    TextView mDeleteView;

    private MaskAdapter mAdapter;

    private int mActiveDeleteColor = Color.parseColor("#b70e08");
    private int mInactiveDeleteColor = Color.parseColor("#696969");

    private void setListeners() {
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeSelected runs on the UI thread first, so the grid updates immediately; the
                // returned list is then used only by the pool task and the analytics call.
                final List<MaskInfo> selected = mAdapter.removeSelected();
                ThreadPoolManager.getPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        for (MaskInfo maskInfo : selected) {
                            // For each mask, isResReady is cleared before MaskManager deletes it,
                            // then a MaskInfoEvent with code 3 is posted.
                            maskInfo.isResReady = false;
                            MaskManager.getInstance().deleteMask(maskInfo);
                            EventBus.getDefault().post(new MaskInfoEvent(maskInfo, 3));
                        }
                    }
                });
                // Reset here because removeSelected does not notify the selection listener, even
                // though the selection is now empty.
                mDeleteView.setTextColor(mInactiveDeleteColor);

                AnalyticsEvents.logMaskDelete(selected.size());
            }
        });

        mSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.selectAll();
            }
        });

        // Requires mAdapter to exist, which is why onCreate calls setListeners last.
        mAdapter.setSelectionListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(int selected) {
                // Any positive count shows the active color; zero shows the inactive one.
                if (selected > 0) {
                    mDeleteView.setTextColor(mActiveDeleteColor);
                } else {
                    mDeleteView.setTextColor(mInactiveDeleteColor);
                }
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MaskEditActivity.class);
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.translate_between_interface_bottom_in, -1);
    }

    /**
     * Finishes and plays the bottom-out exit animation; the back key is routed here too.
     */
    private void close() {
        finish();
        overridePendingTransition(-1, R.anim.translate_between_interface_bottom_out);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreenEnable(true);
        getWindow().setBackgroundDrawableResource(R.color.thirty_percent_transparency_black);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mask_edit);
        ButterKnife.bind(this);

        // The four columns here must match the span count given to GridSpacingDecoration, whose
        // horizontal math divides by it.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mMaskListView.setLayoutManager(layoutManager);
        mAdapter = new MaskAdapter();
        mMaskListView.setAdapter(mAdapter);
        mMaskListView.setHasFixedSize(true);
        mMaskListView.addItemDecoration(new GridSpacingDecoration(4, DensityUtil.dpToPx(15)));

        // setMaskInfos stores this list object without copying, so removeSelected removes from the
        // same list getMaskList returned.
        List<MaskInfo> maskInfos = MaskManager.getInstance().getMaskList();
        mAdapter.setMaskInfos(maskInfos);

        setListeners();
    }

    public static interface SelectionListener {
        void onSelectionChanged(int selected);
    }

    /**
     * Selection lives in selectedStates keyed by MaskInfo.hashCode(). selectedCount is kept in
     * step by the click handler, selectAll and removeSelected.
     */
    static class MaskAdapter extends RecyclerView.Adapter {
        private List<MaskInfo> maskInfos = new ArrayList<MaskInfo>();
        // selection state keyed by the mask's hashCode
        private SparseBooleanArray selectedStates = new SparseBooleanArray();
        private int selectedCount = 0;
        private SelectionListener selectionListener;

        class MaskViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;

            MaskViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.mask_icon);
            }
        }

        /**
         * A selected item shows the highlight background; an unselected one has its background
         * cleared.
         */
        private void setItemSelected(ImageView imageView, boolean selected) {
            if (selected) {
                imageView.setBackgroundResource(R.mipmap.mask_edit_itembg);
            } else {
                ViewUtil.setBackground(imageView, (Drawable) null);
            }
        }

        @Override
        public int getItemCount() {
            return maskInfos.size();
        }

        public MaskViewHolder createMaskViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mask_edit, viewGroup, false);
            itemView.setSelected(false);
            return new MaskViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder t, int i) {
            bindMaskItem((MaskViewHolder) t, i);
        }

        public void bindMaskItem(MaskViewHolder maskHolder, int i) {
            int pos = maskHolder.getAdapterPosition();
            MaskInfo maskInfo = maskInfos.get(pos);

            // The key is captured for the click handler, which reads the current state at click
            // time instead of the value bound here.
            final int key = maskInfo.hashCode();

            // SparseBooleanArray.get returns false for an absent key, so unknown masks show as
            // unselected.
            boolean isSelected = selectedStates.get(key);
            setItemSelected(maskHolder.iconView, isSelected);
            maskHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles in place. Starting from count 0, a first click stores true and makes
                    // the count 1; a second click stores false and brings it back to 0.
                    boolean isSelected = selectedStates.get(key);
                    if (!isSelected) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }

                    selectedStates.put(key, !isSelected);
                    // The background is updated directly, with no adapter notification.
                    setItemSelected(maskHolder.iconView, !isSelected);

                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(selectedCount);
                    }
                }
            });

            ImageLoader2.getInstance().display(maskHolder.iconView,
                    maskInfos.get(i).thumbnialUrl, R.mipmap.mask_default);
        }

        public void setSelectionListener(SelectionListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        /**
         * Seeds a false entry for every mask, so selectedStates has one entry per mask for
         * selectAll to iterate over.
         */
        public void setMaskInfos(List<MaskInfo> maskInfos) {
            this.maskInfos = maskInfos;

            selectedStates.clear();
            for (MaskInfo maskInfo : this.maskInfos) {
                selectedStates.put(maskInfo.hashCode(), false);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createMaskViewHolder(viewGroup, i);
        }

        /**
         * Walks indices up to selectedStates.size() into maskInfos, which relies on both holding
         * one entry per mask. The count is then set to that size, and notifyDataSetChanged redraws
         * every background.
         */
        public void selectAll() {
            for (int i = 0, size = selectedStates.size(); i < size; i++) {
                selectedStates.put(maskInfos.get(i).hashCode(), true);
            }

            selectedCount = selectedStates.size();
            notifyDataSetChanged();

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedCount);
            }
        }

        /**
         * Masks [a, b, c] with a and c selected: i=2 removes c and i=0 removes a. The result is
         * [c, a], the count drops by 2, and each removal gets its own notifyItemRemoved.
         */
        public List<MaskInfo> removeSelected() {
            List<MaskInfo> selected = new ArrayList();

            // walk backwards so removals don't shift the remaining indices
            for (int i = maskInfos.size() - 1; i >= 0; i--) {
                int key = maskInfos.get(i).hashCode();
                if (selectedStates.get(key)) {
                    selected.add(maskInfos.remove(i));

                    selectedStates.delete(key);
                    selectedCount--;

                    notifyItemRemoved(i);
                }
            }
            return selected;
        }
    }

    /**
     * Splits the vertical spacing between top and bottom, and pads each side so a 68dp item sits
     * centered in its column.
     */
    static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;
        private int itemWidth;

        public GridSpacingDecoration(int spanCount, int spacing) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Halving gives adjacent rows a full spacing gap between them; integer division drops
            // an odd pixel.
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;

            // free horizontal space of a column beside its 68dp item, computed once
            if (itemWidth <= 0) {
                // A 1080px-wide parent with 4 columns gives 270px per column; at 3px per dp, 68dp
                // is 204px, leaving 66px, or 33px on each side. A non-positive result, such as
                // from a parent not yet measured, is recomputed on the next call.
                itemWidth = (parent.getWidth() / spanCount) - DensityUtil.dpToPx(68);
            }
            outRect.left = itemWidth / 2;
            outRect.right = itemWidth / 2;
        }
    }

    @Override
    protected void onStart() {
        AnalyticsEvents.logPageView("MaskEdit");
        super.onStart();
    }
}
