/*
 * Runs a horizontal carousel of mask thumbnails. As it scrolls, a scroll listener scales, spaces
 * and fades each visible child by its distance from the horizontal center and records the child
 * closest to the center. When scrolling stops, that child is eased to the center by a Scroller
 * driven from computeScroll and reported to the OnItemSelectedListener. MaskAdapter holds the
 * MaskInfo list and shows on each thumbnail a download icon, a progress ring or neither, according
 * to MaskResManager's state; removeMask, setMaskProgress and updateItemProgress change the list
 * and the visible holders from outside. The selection listener is expected to be set before the
 * first idle scroll or item tap, since both call it without a null check.
 */
package com.cynotro.rokk.homepage.view.masklistview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.cynotro.common.image.ImageLoader;
import com.cynotro.common.log.DebugLog;
import com.cynotro.common.tool.AppContext;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.CircleHeadImageView;
import com.cynotro.rokk.commonview.NumberCircleProgressBar;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.homepage.MaskResManager;

import java.util.ArrayList;
import java.util.List;

public class MaskListView extends RecyclerView {

    /**
     * Index among the currently laid-out children, as used with getChildAt, not an adapter
     * position; it is rewritten on every onScrolled.
     */
    private int centerIndex = 0;
    private OnItemSelectedListener itemSelectedListener;
    private MaskAdapter adapter;

    private Scroller scroller;
    /**
     * The scroller's x from the previous frame, so that computeScroll scrolls only by the distance
     * moved since then.
     */
    private int lastScrollX;

    private MaskListController controller;

    public MaskListView(Context context) {
        this(context, null);
    }

    public MaskListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scroller = new Scroller(context);

        adapter = new MaskAdapter(null);
        setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.b(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        a(new RecyclerView.OnScrollListener() {

            // Largest scale this listener has ever seen; it is never lowered and serves as the
            // alpha denominator, while the loop's local maxScale shadows it.
            float maxScale = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On idle, the child recorded as closest to the center is eased to the center and
                // reported. Both use the child index from the last onScrolled pass.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    centerItem(centerIndex);

                    View centerItem = getChildAt(centerIndex);
                    itemSelectedListener.onItemSelected(centerItem, g(centerItem));
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The width is a divisor in the scale formula, so nothing is adjusted before
                // layout has given the view a size.
                if(getWidth() > 0) {
                    float maxScale = 0;
                    int noScaleMargin = DensityUtil.dpToPx(8f);
                    int itemCount = getChildCount();

                    for (int i = 0; i < itemCount; ++i) {
                        View v = getChildAt(i);
                        // For example, with width 1000 and a child spanning 700 to 800,
                        // left+right-width = 500, 500*0.8/1000 = 0.4, so the scale is 0.7.
                        float scale = 1.1f - Math.abs(v.getLeft() + v.getRight() - getWidth()) * 0.8f / getWidth(); // 1.1 at the center, 0.3 at the edges
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
                        // Raising the scale to the sixth power makes the gaps shrink sharply away
                        // from the center. With noScaleMargin = 24px, a scale of 1.1 gives 24*1.77
                        // ≈ 42px, and 0.7 gives 24*0.118 ≈ 2px per side.
                        int scaleMargin = (int)(noScaleMargin * Math.pow(scale, 6));
                        lp.setMargins(scaleMargin, lp.topMargin, scaleMargin, lp.bottomMargin);
                        v.setLayoutParams(lp);

                        // The >= comparison lets a later child with an equal scale win, so
                        // centerIndex ends on the last child with the greatest scale in this pass.
                        if (scale >= maxScale) {
                            centerIndex = i;
                            if (scale >= this.maxScale) {
                                this.maxScale = scale;
                            }
                            maxScale = scale;
                        }
                        // Fades each child relative to the largest scale recorded so far, so a
                        // child at that scale is fully opaque.
                        v.setAlpha(scale / this.maxScale);
                    }
                }
            }
        });
    }

    public void scrollToFirst() {
        c(0);
    }

    public void removeMask(MaskInfo maskInfo) {
        // Found with the list's indexOf; a mask that is not in the list leaves the adapter
        // untouched.
        int index = adapter.getMasks().indexOf(maskInfo);
        if(index >= 0) {
            adapter.getMasks().remove(index);
            adapter.c(index);
        }
    }

    public void setMaskProgress(MaskInfo maskInfo, int currentProgress) {
        List<MaskInfo> masks = adapter.getMasks();
        int findIndex = -1;
        // Matching is by maskID, ignoring case, and the loop does not stop early, so the last
        // matching entry is the one updated.
        for(int i = 0, size = masks.size(); i < size; ++i) {
            MaskInfo mask = masks.get(i);
            if(mask.maskID.equalsIgnoreCase(maskInfo.maskID)) {
                findIndex = i;
            }
        }
        if(findIndex >= 0 && findIndex < masks.size()) {
            updateItemProgress(findIndex, currentProgress);
        }
    }

    public void initController(MaskListController.MaskDownloadListener listener, boolean showProgress, boolean enableAutoDownload) {
        // The given listener is wrapped in MaskDownloadListenerAdapter, and the progress and
        // auto-download options are set before the controller is attached to this view.
        controller = new MaskListController(new MaskListController.MaskDownloadListenerAdapter(listener));
        controller.setShowProgress(showProgress);
        controller.setAutoDownload(enableAutoDownload);
        controller.attach(this);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View itemView, int position);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller != null) {
            if (scroller.computeScrollOffset()) {
                // The scroller runs from the item's edge toward its target, so lastScrollX minus
                // currX is the step for this frame. For example, moving from 600 toward 440 drops
                // currX, giving a positive scrollBy that shifts content left; postInvalidate keeps
                // calling this method until the scroll ends.
                scrollBy(lastScrollX - scroller.getCurrX(), 0);
                lastScrollX = scroller.getCurrX();

                postInvalidate();
            }
        }
    }

    @Override
    public MaskAdapter getAdapter() {
        return adapter;
    }

    public void updateItemProgress(int position, int progress) {
        if(position >= 0) {
            final MaskAdapter.MaskViewHolder vh = (MaskAdapter.MaskViewHolder)f(position);
            if (vh != null) {
                vh.progressBar.setProgress(progress);
                // A value of 100 hides the ring. Any other value shows the ring and hides the
                // download icon.
                if(progress == 100) {
                    vh.progressBar.setVisibility(GONE);
                } else {
                    vh.progressBar.setVisibility(VISIBLE);
                    vh.downloadIcon.setVisibility(GONE);
                }
            } else {
                DebugLog.d("holder = null; position=" + position);
            }
        }
    }

    public void centerItem(int position) {
        int parentWidth = getWidth();
        View centerText = getChildAt(position);
        if (centerText != null) {
            int left = centerText.getLeft();
            int right = centerText.getRight();
            int itemWidth = centerText.getWidth();

            // Target span for a centered item. For example, parent 1080 and item 200 give 440 to
            // 640; an item whose left edge is at 600 scrolls by -160, one whose right edge is at
            // 500 scrolls by +140, and one already inside the span does not move. Each scroll
            // takes 500ms.
            int centerCropOffsetLeft = parentWidth / 2 - (itemWidth / 2);
            int centerCropOffsetRight = parentWidth / 2 + (itemWidth / 2);

            if (left > centerCropOffsetLeft) {
                lastScrollX = left;
                scroller.startScroll(left, 0, centerCropOffsetLeft - left, 0, 500);
                postInvalidate();
            } else if (right < centerCropOffsetRight) {
                lastScrollX = right;
                scroller.startScroll(right, 0, centerCropOffsetRight - right, 0, 500);
                postInvalidate();
            }
        }

    }

    public void centerView(View childView) {
        // Matched by identity among the laid-out children; a view that is not currently a child is
        // ignored.
        int childCount = getChildCount();
        for(int i = 0; i < childCount; ++i) {
            View itemView = getChildAt(i);
            if(itemView == childView) {
                centerItem(i);
                break;
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
        // The adapter gets the same listener, so item taps and idle-scroll selection report
        // through one callback.
        adapter.setItemListener(this.itemSelectedListener);
    }

    public static class MaskAdapter extends RecyclerView.Adapter {
        public List<MaskInfo> maskList = null;
        private OnItemSelectedListener itemListener;

        public MaskAdapter(List<MaskInfo> maskInfos) {
            maskList = new ArrayList<>();
            setMasks(maskInfos);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return maskList == null ? 0 : maskList.size();
        }

        public MaskViewHolder createHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_mask, parent, false);
            MaskViewHolder holder = new MaskViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder((MaskViewHolder)holder, position);
        }

        public void bindHolder(final MaskViewHolder holder, int position) {
            MaskInfo maskInfo = maskList.get(position);
            ImageLoader.getInstance().displayImage(maskInfo.thumbnialUrl, holder.maskThumb, R.mipmap.mask_default);

            // When the resource is not marked ready, its state is refreshed first, and the flag is
            // read again below so a refresh that marks it ready takes effect in this bind.
            if(!maskInfo.isResReady) {
                MaskResManager.updateResState(maskInfo);
            }

            if(maskInfo.isResReady) {
                holder.downloadIcon.setVisibility(GONE);
                holder.progressBar.setVisibility(GONE);
            } else {
                int downloadProgress = MaskResManager.getInstance().getDownloadProgress(maskInfo.resUrl);
                // A negative progress puts the item in the download-icon state; any other value
                // shows the ring at that progress.
                if(downloadProgress < 0) {
                    holder.downloadIcon.setVisibility(VISIBLE);
                    holder.progressBar.setVisibility(GONE);
                } else {
                    holder.downloadIcon.setVisibility(GONE);
                    holder.progressBar.setVisibility(VISIBLE);
                    holder.progressBar.setProgress(downloadProgress);
                }
            }

            // The holder is captured in the click listener, so each tap reports the holder's own
            // itemView.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemSelected(holder.itemView, holder.f());
                }
            });
        }

        public void setItemListener(OnItemSelectedListener listener) {
            itemListener = listener;
        }

        public void setMasks(List<MaskInfo> maskInfos) {
            // A null argument is ignored and keeps the current masks; otherwise the list contents
            // are replaced and the whole list is redrawn.
            if(maskInfos != null) {
                if(maskList == null) {
                    maskList = new ArrayList<>();
                } else {
                    maskList.clear();
                }
                maskList.addAll(maskInfos);
                notifyDataSetChanged();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        static class MaskViewHolder extends ViewHolder {
            CircleHeadImageView maskThumb;
            ImageView downloadIcon;
            NumberCircleProgressBar progressBar;

            MaskViewHolder(View itemView) {
                super(itemView);

                downloadIcon = (ImageView) itemView.findViewById(R.id.download);
                progressBar = (NumberCircleProgressBar) itemView.findViewById(R.id.progress_bar);
                maskThumb = (CircleHeadImageView) itemView.findViewById(R.id.record_mask);
                // Every thumbnail gets one white ring 1.5dp wide, and the progress ring starts
                // hidden until a bind or progress update shows it.
                maskThumb.setRingType(CircleHeadImageView.RingType.SINGLE);
                maskThumb.setRingColorAndWidth(Color.WHITE, DensityUtil.dpToPx(AppContext.getContext(), 1.5f));
                progressBar.setVisibility(GONE);
            }
        }

        public List<MaskInfo> getMasks() {
            return maskList;
        }

        /**
         * Adds to the end of the current masks and redraws the whole list, unlike setMasks, which
         * replaces them.
         */
        public void appendMasks(List<MaskInfo> maskInfos) {
            if(maskList == null) {
                maskList = new ArrayList<>();
            }
            maskList.addAll(maskInfos);
            notifyDataSetChanged();
        }

        public boolean isEmpty() {
            return maskList == null || maskList.isEmpty();
        }
    }
}
