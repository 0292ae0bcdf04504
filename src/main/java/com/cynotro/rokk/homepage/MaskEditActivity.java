/*
 * Shows the locally stored masks in a four-column grid where the user taps items to select them,
 * can select all, and deletes the selection. The activity copies MaskManager's local list into
 * masks, which the adapter reads and mutates. Selection lives in the adapter as a map keyed by
 * hash code plus a running count, and that count drives the delete button colour through
 * SelectionListener. Deleting first removes items from the list and grid in the click handler,
 * then on TaskExecutor marks each mask not ready, calls MaskManager.deleteMask and posts a
 * MaskInfoEvent. Opening and closing use bottom slide animations.
 */
package com.cynotro.rokk.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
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

import com.cynotro.common.image.ImageLoadManager;
import com.cynotro.common.tool.TaskExecutor;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.datatype.event.MaskInfoEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.tool.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class MaskEditActivity extends BaseActivity {

    private static final String MASK_LIST_KEY = "mask_list";

    private MaskAdapter adapter;

    @BindView(R.id.btn_close)
    ImageView mCloseView;

    @BindView(R.id.mask_list)
    RecyclerView mMaskListView;

    @BindView(R.id.select_all)
    TextView mSelectAllView;

    @BindView(R.id.btn_delete)
    TextView mDeleteView;

    private List<MaskInfo> masks;

    private void initListeners() {
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeSelected returns a new list of the removed masks, so the background task
                // iterates it while the adapter keeps working on masks.
                final List<MaskInfo> selected = adapter.removeSelected();
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each removed mask is flagged not ready before MaskManager deletes it and
                        // a MaskInfoEvent is posted, all inside the executor task.
                        for (MaskInfo info : selected) {
                            info.isResReady = false;
                            MaskManager.getInstance().deleteMask(info);
                            org.greenrobot.eventbus.c.a().d(new MaskInfoEvent(info, 3));
                        }
                    }
                });

                // The count is tracked right away; the deletions may still be running.
                EventTracker.trackMaskDelete(selected.size());
            }
        });

        mSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll();
            }
        });

        adapter.setOnSelectionChangedListener(new SelectionListener() {
            @Override
            public void onCountChanged(int count) {
                // Red when at least one mask is selected, grey when none are.
                if (count > 0) {
                    mDeleteView.setTextColor(Color.parseColor("#b70e08"));
                } else {
                    mDeleteView.setTextColor(Color.parseColor("#696969"));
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
     * Finish first, then override the transition so the exit slides out to the bottom; back
     * presses take the same path.
     */
    private void close() {
        this.finish();
        this.overridePendingTransition(-1, R.anim.translate_between_interface_bottom_out);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen mode and the translucent black window background are set before
        // super.onCreate and setContentView.
        setFullScreenEnable(true);
        getWindow().setBackgroundDrawableResource(R.color.thirty_percent_transparency_black);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_edit);

        ButterKnife.bind(this);

        // A separate ArrayList is filled so that removing masks here does not change the list
        // getLocalMasks returned; it must be filled before the adapter is built because the
        // adapter's constructor reads it.
        List<MaskInfo> local = MaskManager.getInstance().getLocalMasks();
        masks = new ArrayList<>(local.size());
        masks.addAll(local);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mMaskListView.setLayoutManager(layoutManager);
        adapter = new MaskAdapter();
        mMaskListView.setAdapter(adapter);
        mMaskListView.setHasFixedSize(true);
        mMaskListView.a(new GridSpacingDecoration(4, DensityUtil.dpToPx(15)));

        // Listeners need the adapter, so this runs only after the adapter is created.
        initListeners();
    }

    /**
     * Splits the vertical spacing evenly above and below each item, and spreads the width each
     * column has beyond a 68 dp item over its two sides.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int verticalSpacing;
        private int horizontalInset;

        public GridSpacingDecoration(int spanCount, int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = verticalSpacing/2;
            outRect.bottom = verticalSpacing/2;
            // The inset is computed once, on the first call that gives a positive result; e.g. a
            // 1080 px parent, 4 spans and 68 dp at 204 px give 270 - 204 = 66, so 33 px per side.
            // A result of zero or less is retried on the next call.
            if (horizontalInset <= 0) {
                horizontalInset = parent.getWidth()/spanCount - DensityUtil.dpToPx(68);
            }
            outRect.left = horizontalInset/2;
            outRect.right = horizontalInset/2;
        }
    }

    class MaskAdapter extends RecyclerView.Adapter {

        /**
         * Keyed by each mask's hashCode, with true meaning selected; masks with equal hash codes
         * share one entry.
         */
        private SparseBooleanArray selectedMap;
        /**
         * Running number of selected masks, kept in step with the map by every toggle, by
         * selectAll and by removal.
         */
        private int selectedCount;

        private SelectionListener listener;

        /**
         * Every current mask starts unselected, so masks must already be filled.
         */
        MaskAdapter() {
            this.selectedCount = 0;
            this.selectedMap = new SparseBooleanArray(masks.size());
            for (MaskInfo info : masks) {
                selectedMap.put(info.hashCode(), false);
            }
        }

        private void updateItemBackground(ImageView icon, boolean selected) {
            if (selected) {
                icon.setBackgroundResource(R.mipmap.mask_edit_itembg);
            } else {
                icon.setBackgroundDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return masks.size();
        }

        public MaskViewHolder createMaskViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask_edit, parent, false);
            view.setSelected(false);

            return new MaskViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMaskViewHolder((MaskViewHolder)holder, position);
        }

        public void bindMaskViewHolder(final MaskViewHolder holder, final int position) {
            // The key is taken once at bind time and captured by the click listener, so a later
            // toggle flips this same mask's entry.
            final int key = masks.get(holder.f()).hashCode();

            updateItemBackground(holder.iconView, selectedMap.get(key));

            holder.a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle: the count goes up on select and down on deselect, then the
                    // background and the listener follow.
                    boolean selected = selectedMap.get(key);
                    if (!selected) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    selectedMap.put(key, !selected);
                    updateItemBackground(holder.iconView, !selected);

                    if (listener != null) {
                        listener.onCountChanged(selectedCount);
                    }
                }
            });

            ImageLoadManager.getInstance().loadImage(masks.get(position).thumbnialUrl, holder.iconView, R.mipmap.mask_default);
        }

        public void setOnSelectionChangedListener(SelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMaskViewHolder(parent, viewType);
        }

        /**
         * Marks the first selectedMap.size() masks as selected, sets the count to the map size,
         * then rebinds all rows to repaint their backgrounds; this relies on the map holding one
         * entry per mask in masks.
         */
        public void selectAll() {
            int count = selectedMap.size();
            for (int i = 0; i < count; ++i) {
                selectedMap.put(masks.get(i).hashCode(), true);
            }
            selectedCount = selectedMap.size();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onCountChanged(selectedCount);
            }
        }

        public List<MaskInfo> removeSelected() {
            List<MaskInfo> selected = new ArrayList<>();
            // Walks from the end so removing index i never shifts the indices still to visit; e.g.
            // with 1 and 3 selected, removing 3 first leaves 1 in place.
            for (int i = masks.size() - 1; i >= 0; --i) {
                int key = masks.get(i).hashCode();
                if (selectedMap.get(key)) {
                    selected.add(masks.remove(i));
                    selectedMap.delete(key);
                    selectedCount--;
                    e(i);
                }
            }

            // The listener hears the final count once, after all removals.
            if (listener != null) {
                listener.onCountChanged(selectedCount);
            }
            return selected;
        }

        class MaskViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;

            MaskViewHolder(View view) {
                super(view);

                iconView = (ImageView) view.findViewById(R.id.mask_icon);
            }
        }
    }

    public interface SelectionListener {

        void onCountChanged(int count);

    }
}
