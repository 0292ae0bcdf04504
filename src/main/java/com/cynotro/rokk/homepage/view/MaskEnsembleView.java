/*
 * Shows mask categories as a swipeable tab strip, each page a five-column grid of masks, and
 * reports the mask the user picks to an OnMaskSelectedListener once its resources are ready.
 * setCategories must be called first: it builds one RecyclerView and MaskListAdapter per category,
 * names the tabs, and adds a separate final tab that opens MaskEditActivity instead of a page.
 * Selecting a tab marks its category as read and fills its grid from a local list or from
 * MaskManager. Shared fields such as currentMaskId, currentMask and selectedIconView tie the tab
 * logic, the adapters and the EventBus refresh handler together. The panel starts invisible and
 * slides in and out with showWithAnimation and hideWithAnimation.
 */
package com.cynotro.rokk.homepage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.imageloader.ImageLoader2;
import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.util.ViewUtil;
import com.cynotro.rokk.R;
import com.cynotro.rokk.commonview.NumberCircleProgressBar;
import com.cynotro.rokk.datatype.MaskCategoryInfo;
import com.cynotro.rokk.datatype.MaskInfo;
import com.cynotro.rokk.datatype.event.MaskInfoEvent;
import com.cynotro.rokk.frame.BaseActivity;
import com.cynotro.rokk.homepage.record.MaskCategoryManager;
import com.cynotro.rokk.homepage.record.MaskEditActivity;
import com.cynotro.rokk.homepage.record.MaskManager;
import com.cynotro.rokk.tool.AnalyticsEvents;
import com.cynotro.rokk.tool.cache.table.MaskCateInfoTable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaskEnsembleView extends LinearLayout{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MaskPagerAdapter pagerAdapter;

    // 动画
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;

    // 面具相关
    private MaskInfo currentMask;           // 当前选择的面具
    /**
     * Compared case-insensitively with each bound mask to draw the highlight; null means no item
     * is highlighted, and when the "10000" list loads it falls back to "0" as the mask to
     * auto-select.
     */
    private String currentMaskId;           // 默认选中的面具id
    private OnEnsembleStateListener stateListener;      // 面具组件正在加载数据的监听器
    /**
     * Counts the categories that MaskCateInfoTable reports as needing an update; each time a
     * red-dot tab is opened it drops by one, and when it reaches zero the state listener is told
     * loading has stopped.
     */
    private int pendingCategoryCount = 0;
    private OnMaskSelectedListener maskSelectedListener;        // 用户选择面具后，使用这个监听通知用户

    /**
     * Set on the first measure pass so the view hides itself only once.
     */
    private boolean initialized = false;

    /**
     * Index of the selected tab; it also picks which page adapter receives loaded masks and
     * EventBus refreshes.
     */
    private int currentTabIndex = 0;
    /**
     * Category of the last tab whose masks were requested, used by onMessageEvent to decide what
     * to refresh.
     */
    private String currentCateId = "10000";

    /**
     * Icon of the highlighted item, shared by every page's adapter so that selecting in one grid
     * can clear the highlight left in another.
     */
    private ImageView selectedIconView;

    public MaskEnsembleView(Context context) {
        this(context, null);
    }

    public MaskEnsembleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskEnsembleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
        EventBus.getDefault().register(this);
    }

    /**
     * 采用ViewPager来显示组件中所有的Tab标签
     */
    private class MaskPagerAdapter extends PagerAdapter {

        private List<MaskCategoryInfo> categories;

        /**
         * Both arrays hold one entry per category, one more than getCount when there are two or
         * more categories, so the last entry never becomes a page.
         */
        private RecyclerView[] recyclerViews;
        private MaskListAdapter[] adapters;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            if (categories == null || categories.isEmpty()) {
                return 0;
            }
            // The last category is shown as the settings tab that setupTabIcons appends, not as a
            // page; for example, 4 categories give 3 pages, while a single category still gives 1.
            return categories.size() > 1 ? categories.size() -1 : categories.size();
        }

        /**
         * Only indexes below getCount are accepted, so the settings category's RecyclerView and
         * adapter can't be reached through these getters.
         */
        public RecyclerView getRecyclerView(int position) {
            if (position < 0 || position >= getCount()) {
                throw new IllegalArgumentException("index is out of bounds:" + position);
            }
            return recyclerViews[position];
        }

        /**
         * Replaces every page: new RecyclerViews and adapters are built for the whole list, and
         * the masks start empty until a tab loads them.
         */
        public void setCategories(List<MaskCategoryInfo> categories) {
            this.categories = categories;
            recyclerViews = new RecyclerView[this.categories.size()];
            adapters = new MaskListAdapter[this.categories.size()];

            int padding = DensityUtil.dip2px(6);
            // One decoration instance is shared by all pages, so the spacing it computes from the
            // first measured grid applies to every grid.
            GridSpacingDecoration gridDecoration = new GridSpacingDecoration(5, 0, DensityUtil.dip2px(4));
            for (int index = 0, size = this.categories.size(); index < size; ++index) {
                adapters[index] = new MaskListAdapter();

                recyclerViews[index] = new RecyclerView(getContext());
                recyclerViews[index].setLayoutManager(new GridLayoutManager(getContext(), 5));
                recyclerViews[index].setAdapter(adapters[index]);
                recyclerViews[index].setHasFixedSize(true);

                recyclerViews[index].setPadding(padding,padding,padding,padding);
                recyclerViews[index].setClipToPadding(false);
                recyclerViews[index].addItemDecoration(gridDecoration);
            }

            // Besides refreshing the pager, this makes the TabLayout linked by setupWithViewPager
            // rebuild its tabs from getCount, which setupTabIcons relies on.
            notifyDataSetChanged();
        }

        public MaskListAdapter getAdapter(int position) {
            if (position < 0 || position >= getCount()) {
                throw new IllegalArgumentException("index is out of bounds:" + position);
            }
            return adapters[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // setCategories builds new pages, so the ones shown before are replaced
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the RecyclerView stays in the array and is re-added by
            // instantiateItem when the page comes back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is added only when it has no parent, so a view that is still attached is
            // never added twice.
            if (recyclerViews[position].getParent() == null) {
                container.addView(recyclerViews[position]);
            }
            return recyclerViews[position];
        }
    }

    /**
     * 给RecyclerView设置"宫格"的布局
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int horizontalSpacing;
        private int verticalSpacing;

        public GridSpacingDecoration(int spanCount, int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets half the gap above and below, so two neighbouring rows together give
            // the full vertical spacing.
            outRect.top = verticalSpacing / 2;
            outRect.bottom = verticalSpacing / 2;

            // 根据内容决定item的间隔
            if (horizontalSpacing <= 0) {
                int itemWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                // Spreads the width left over by five 57dp icons across the columns; for example,
                // if the inner width is 1044 px and dip2px(57) is 171 px, (1044 - 855) / 5 = 37,
                // so each side gets 18 px; a result of zero or less, as when the parent is not yet
                // laid out, is recomputed on the next call.
                horizontalSpacing = (itemWidth - spanCount * DensityUtil.dip2px(57)) / spanCount;
            }
            outRect.left = horizontalSpacing / 2;
            outRect.right = horizontalSpacing / 2;
        }
    }


    /**
     * 设置TabLayout
     */
    private void initViews() {
        Context context = getContext();
        setBackgroundColor(Color.TRANSPARENT);
        View rootView = LayoutInflater.from(context).inflate(R.layout.home_mask_ensemble_layout, this);

        tabLayout = (TabLayout) rootView.findViewById(R.id.mask_cate_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.mask_list_viewpager);

        pagerAdapter = new MaskPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, so switching between nearby categories
        // doesn't rebuild their grids.
        viewPager.setOffscreenPageLimit(3);

        // The tabs come from the pager adapter's page count, so their order matches the categories
        // until the extra settings tab is appended.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recorded before loading, because loadCategoryMasks captures it as the page that
                // receives the result.
                currentTabIndex = tab.getPosition();

                // Only category tabs carry a MaskCategoryInfo tag; the appended settings tab has
                // none, so selecting it loads nothing.
                if (tab.getTag() != null && tab.getTag() instanceof MaskCategoryInfo) {
                    boolean isShowRedDot = false;
                    MaskCategoryInfo category = (MaskCategoryInfo) tab.getTag();

                    View tabView = tab.getCustomView();
                    if (tabView != null) {
                        View redDot = tabView.findViewById(R.id.red_dot);
                        // The dot's visibility is read before it is hidden, so only the first
                        // selection of an unread category counts down pendingCategoryCount.
                        if (redDot.getVisibility() == View.VISIBLE) {
                            isShowRedDot = true;
                        }
                        redDot.setVisibility(View.GONE);

                        // 更新本地的缓存对象，说明该分类已经阅读过了
                        MaskCateInfoTable.getInstance().saveInfo(category);
                    }
                    // Passes the category's own list, which may be null or empty, so
                    // loadCategoryMasks chooses between a fetch and the local data.
                    loadCategoryMasks(category.categoryID, category.maskInfoList, isShowRedDot);
                    AnalyticsEvents.logMaskCate(category.title);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * 加载分类的面具列表
     */
    private void loadCategoryMasks(final String cateId, final List<MaskInfo> localList, boolean hasRedDot) {
        // The local list is used only when it holds more masks than MaskCategoryManager's
        // getCategoryKind value for the category; otherwise the list is fetched from MaskManager,
        // local masks are placed ahead of the results, and the merged list is stored back in
        // MaskCategoryManager.
        Logger.logDebug("cateID="+ cateId);

        currentCateId = cateId;
        // The pre-decrement runs only for red-dot tabs; the "<= 0" test lets the listener hear
        // "not working" at the last such tab.
        if (hasRedDot && --pendingCategoryCount <= 0 && stateListener != null) {
            stateListener.onStateChanged(false);
        }

        // The page that asked gets the answer, even if another tab is selected by then.
        final int tabIndex = currentTabIndex;
        // True when there is no local list to use or merge.
        final boolean local = localList == null || localList.isEmpty();
        // For example, with 3 local masks and a getCategoryKind value of 3 the list is fetched;
        // with 4 local masks the local list is shown as it is.
        if (local || localList.size() <=  MaskCategoryManager.getInstance().getCategoryKind(cateId)) {
            MaskManager.getInstance().fetchMaskList(
                    cateId,
                    false,
                    new MaskManager.MaskListCallback() {
                        @Override
                        public void onMasksLoaded(List<MaskInfo> maskInfos) {
                            if (!local) {
                                // The local masks go to the front of the fetched list, so the
                                // shown list is the local masks followed by the fetched ones.
                                maskInfos.addAll(0, localList);
                            }

                            // 只有10000分类需要显示默认选中的面具
                            if ("10000".equalsIgnoreCase(cateId)) {
                                // Only category "10000" gets an automatic selection, using
                                // currentMaskId or "0" when none is set.
                                String showId = TextUtils.isEmpty(currentMaskId) ? "0" : currentMaskId;
                                pagerAdapter.getAdapter(tabIndex).setMasksWithSelection(maskInfos, showId);
                            } else {
                                pagerAdapter.getAdapter(tabIndex).setMasks(maskInfos);
                            }
                            // The merged list is stored so setCurrSelectedMaskId and later loads
                            // can look it up by category.
                            MaskCategoryManager.getInstance().setCategoryMaskInfos(cateId, maskInfos);
                        }
                    });
        } else {
            // Local data is set at once, so the tab selected now is still the one that asked.
            pagerAdapter.getAdapter(currentTabIndex).setMasks(localList);
        }
    }

    public interface OnMaskSelectedListener {
        void onMaskSelected(MaskInfo mask);
    }

    /**
     * Binds masks to grid cells and handles taps: a tap selects a mask and loads its resources,
     * and a second tap on the selected, ready mask switches to the "none" mask.
     */
    class MaskListAdapter extends RecyclerView.Adapter<MaskListAdapter.MaskViewHolder> {

        /**
         * A one-shot id set by setMasksWithSelection: the first bound item with this id is clicked
         * automatically, and then it is cleared.
         */
        private String defaultMaskId;
        private List<MaskInfo> masks;

        /**
         * 对Mask Item View的缓存
         */
        class MaskViewHolder extends RecyclerView.ViewHolder{

            ImageView iconView;
            ImageView downloadIcon;//下载ICON
            ImageView soundIcon;
            NumberCircleProgressBar progressBar;

            /**
             * The mask this holder last showed, checked by download callbacks because RecyclerView
             * reuses holders for other positions.
             */
            MaskInfo mask;

            MaskViewHolder(View v) {
                super(v);

                iconView = (ImageView) v.findViewById(R.id.mask_icon);
                downloadIcon = (ImageView) v.findViewById(R.id.download);
                soundIcon = (ImageView) v.findViewById(R.id.sound);
                progressBar = (NumberCircleProgressBar) v.findViewById(R.id.progress_bar);
            }
        }

        public MaskListAdapter() {}

        @Override
        public int getItemCount() {
            // A null or empty list both give zero items.
            return masks == null || masks.isEmpty() ? 0 : masks.size();
        }

        /**
         * 创建面具Item的ViewHolder
         */
        @Override
        public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMaskViewHolder(parent, viewType);
        }

        public MaskViewHolder createMaskViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask_ensemble, parent, false);
            itemView.setSelected(false);
            return new MaskViewHolder(itemView);
        }

        /**
         *  绑定到指定面具上
         */
        @Override
        public void onBindViewHolder(MaskViewHolder holder, int position) {
            bindMaskItem(holder, position);
        }

        /**
         * 显示并对于指定面具进行点击事件
         */
        public void bindMaskItem(final MaskViewHolder holder, int position) {
            // Reads by the holder's adapter position rather than the passed position.
            final MaskInfo mask = masks.get(holder.getAdapterPosition());

            // 先判断是否为当前选中的面具
            boolean selected = mask.maskID.equalsIgnoreCase(currentMaskId);
            // Rebinding applies the highlight from currentMaskId, so notifyItemChanged or
            // notifyDataSetChanged is enough to move it.
            setItemSelected(holder.iconView, selected);

            // The default mipmap is shown until the thumbnail loads or if it fails.
            ImageLoader2.getInstance().display(holder.iconView, mask.thumbnialUrl, R.mipmap.mask_cate_default);
            holder.soundIcon.setVisibility(mask.hasSound == 1 ? View.VISIBLE : View.GONE);
            // A ready mask shows neither the download icon nor the progress ring.
            if (mask.isResReady) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                // A negative value from MaskManager means no download is under way, so the
                // download icon is shown; zero or more shows the ring at that percent.
                int progress = MaskManager.getInstance().getProgress(mask.resUrl);
                if (progress < 0) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                }
            }
            holder.mask = mask;
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on the highlighted icon clears the selection only when the mask
                    // is ready; a tap on a mask still downloading goes to the other branch and
                    // calls applyMask again.
                    if (selectedIconView == holder.iconView && mask.isResReady) {
                        setItemSelected(holder.iconView, false);

                        selectedIconView = null;
                        currentMaskId = null;
                        applyMask(holder, MaskInfo.getNoneMaskInfo(), false);
                    } else {
                        // Clears the highlight left on another item, possibly on another page,
                        // before highlighting this one.
                        if (selectedIconView != null) {
                            setItemSelected(selectedIconView, false);
                        }

                        setItemSelected(holder.iconView, true);
                        currentMaskId = mask.maskID;
                        applyMask(holder, mask, true);
                    }
                }
            });

            // Only exact, case-sensitive id matches trigger the automatic click, unlike the
            // case-insensitive highlight test above.
            if (!TextUtils.isEmpty(defaultMaskId)) {
                if (defaultMaskId.equals(mask.maskID)) {
                    defaultMaskId = null;
                    // Clearing selectedIconView first stops performClick from treating an
                    // already-highlighted default as a second tap that would deselect it.
                    if (selected) {
                        selectedIconView = null;
                    }
                    holder.itemView.performClick();
                }
            }
        }

        private void applyMask(final MaskViewHolder holder, final MaskInfo mask, boolean downloadRes) {
            // Acts only when the mask differs from the current one or its resources aren't ready,
            // so tapping a ready, current mask again does nothing.
            boolean changed = currentMask != mask;
            if (changed || !mask.isResReady) {
                currentMask = mask;

                // Masks without animation or face-shape data, other than id "0", are loaded
                // through MaskManager with progress reports; others go to the listener at once.
                if (mask.animInfos == null && mask.faceShapePointsInfo == null && !mask.maskID.equalsIgnoreCase("0")) {

                    MaskManager.getInstance().loadMask(mask, downloadRes, new MaskManager.ProgressCallback() {
                        @Override
                        public void onProgress(int percent) {
                            // The holder may have been rebound to another mask during the
                            // download, so its views are updated only while it still shows this
                            // mask.
                            if (holder.mask.maskID.equalsIgnoreCase(mask.maskID)) {
                                // A negative percent is shown as the download icon, as in
                                // bindMaskItem.
                                if (percent < 0) {
                                    holder.downloadIcon.setVisibility(View.VISIBLE);
                                    holder.progressBar.setVisibility(View.GONE);
                                } else {
                                    holder.downloadIcon.setVisibility(View.GONE);
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    holder.progressBar.setProgress(percent);
                                    // At 100 both indicators are hidden, and the listener hears of
                                    // the mask only if it is still current, so a mask the user
                                    // left during its download isn't applied.
                                    if (percent == 100) {
                                        holder.downloadIcon.setVisibility(View.GONE);
                                        holder.progressBar.setVisibility(View.GONE);
                                        // currentMask is shared by all pages, so a newer tap
                                        // anywhere in the panel replaces this mask.
                                        if (currentMask == mask && maskSelectedListener != null) {
                                            maskSelectedListener.onMaskSelected(mask);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else if (maskSelectedListener != null) {
                    // Masks that already hold their data, and the "none" mask with id "0", are
                    // reported without any load.
                    maskSelectedListener.onMaskSelected(mask);
                }
            }
        }

        /**
         * 设置该Item被选中之后的显示效果
         */
        private void setItemSelected(ImageView maskIconView, boolean selected) {
            // Only selecting updates selectedIconView; callers that deselect reset it themselves
            // when needed.
            if (selected) {
                selectedIconView = maskIconView;
                maskIconView.setBackgroundResource(R.mipmap.mask_edit_itembg);
            } else {
                // Removing the background takes away the highlight frame.
                ViewUtil.setBackground(maskIconView, null);
            }
        }

        /**
         * 设置面具集合
         */
        public void setMasks(List<MaskInfo> masks) {
            Logger.logDebug("maskInfos="+ masks);
            // The list is stored as passed, not copied.
            this.masks = masks;
            notifyDataSetChanged();
        }

        /**
         * 设置面具集合并自动选中指定面具
         */
        public void setMasksWithSelection(List<MaskInfo> masks, String defaultMaskId) {
            Logger.logDebug("maskInfos="+ masks);
            this.masks = masks;
            // The default id is used up during binding: the matching item is clicked once, from
            // bindMaskItem.
            this.defaultMaskId = defaultMaskId;
            notifyDataSetChanged();

            postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 200);
        }

        /**
         * 刷新界面传递过来的面具对应的Item
         */
        private void selectMask(MaskInfo maskInfo) {
            // Rebinds only the first mask whose id matches, ignoring case, so its highlight and
            // download state are redrawn; an id that isn't in the list changes nothing.
            int maskSize = masks.size();
            for (int i = 0; i < maskSize; i++) {
                if (masks.get(i).maskID.equalsIgnoreCase(maskInfo.maskID)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }

    }

    /**
     * 显示面具组件
     */
    public void showWithAnimation() {
        // The animation is built once with the height at the first call, so it starts one
        // view-height below its place and slides up over 200 ms.
        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(0, 0, getHeight(), 0);
            showAnimation.setDuration(200);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The view becomes visible when the slide starts, because onMeasure hid it.
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        startAnimation(showAnimation);
        // Raises the panel above its siblings in the parent, so it is drawn over them.
        bringToFront();
    }

    public interface OnEnsembleStateListener {
        /**
         * Receives true while category updates are pending and false once none remain.
         */
        void onStateChanged(boolean isWorking);
    }

    /**
     * 设置面具列表
     */
    public void setCategories(List<MaskCategoryInfo> list, OnEnsembleStateListener listener) {
        // The list must hold at least one category, because its last entry is always read for the
        // settings tab. The count of categories needing an update starts again for each list.
        stateListener = listener;
        // Reset here because onTabSelected decrements it as red-dot tabs are opened.
        pendingCategoryCount = 0;

        // Must run before setupTabIcons, because the tabs that method decorates are created by the
        // TabLayout when the pager adapter changes.
        pagerAdapter.setCategories(list);
        setupTabIcons(list);

        // Counts every category in the list, including the last one that becomes the settings tab.
        for (MaskCategoryInfo category : list) {
            if (MaskCateInfoTable.getInstance().needsUpdate(category)) {
                ++pendingCategoryCount;
            }
        }
        // 有需要更新的分类时通知监听器
        if (pendingCategoryCount > 0) {
            // The listener always receives one state at once: true if any category needs an
            // update, false if none does.
            if (stateListener != null) {
                stateListener.onStateChanged(true);
            }
        } else {
            if (stateListener != null) {
                stateListener.onStateChanged(false);
            }
        }

        // 分类数大于2时选中第二页，否则显示"90000"分类的面具列表
        if (list.size() > 2) {
            // With three or more categories the second page is selected, which goes through
            // onTabSelected and loads that category.
            viewPager.setCurrentItem(1);
        } else {
            // With fewer, page 0 shows the cached "90000" list directly, without the tab-selection
            // path.
            List<MaskInfo> maskInfos = MaskCategoryManager.getInstance().getMaskInfos("90000");
            pagerAdapter.getAdapter(0).setMasks(maskInfos);
        }
    }

    public void setOnMaskSelectedListener(OnMaskSelectedListener listener) {
        this.maskSelectedListener = listener;
    }

    /**
     * 关闭面具组件
     */
    public void hideWithAnimation() {
        // Built once with the height at the first call; it slides the panel down by its height
        // over 200 ms and hides it when done.
        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(
                    0,
                    0,
                    0,
                    getHeight());
            hideAnimation.setDuration(200);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the panel's size, so later calls to the
                    // show animation still start from its full height.
                    setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
        startAnimation(hideAnimation);
    }

    public String getCurrentMaskName() {
        // An empty string is returned while no mask is current.
        String maskName = "";
        if (currentMask != null) {
            maskName = currentMask.name;
        }
        return maskName;
    }

    /**
        设置分类名字下面的图标
     */
    private void setupTabIcons(List<MaskCategoryInfo> categoryList) {
        // Each tab is a sixth of the screen width, so with the scrollable mode about six tabs fit
        // at once.
        int tabItemWidth = (int) (ScreenUtils.getScreenWidth(getContext()) / 6f);
        int tabItemHeight = DensityUtil.dip2px(33);
        Logger.logDebug("itemWidth=" + tabItemWidth);
        Logger.logDebug("itemHeight=" + tabItemHeight);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int size = categoryList.size();
        // Stops before the last category, which becomes the separate settings tab below.
        for (int i = 0; i < size - 1; i++) {
            // The tab may be missing if the adapter made fewer tabs; that case is only logged.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setTag(categoryList.get(i));
                View view = inflater.inflate(R.layout.item_mask_cate,null, false);
                view.setLayoutParams(new LinearLayout.LayoutParams(tabItemWidth, tabItemHeight));
                tab.setCustomView(view);

                ImageView cateIcon = (ImageView) view.findViewById(R.id.mask_cate_icon);
                View mRedDot = view.findViewById(R.id.red_dot);

                // 分类需要更新或为"20000"分类时显示红点
                if (MaskCateInfoTable.getInstance().needsUpdate(categoryList.get(i)) || "20000".equalsIgnoreCase(categoryList.get(i).categoryID)) {
                    mRedDot.setVisibility(View.VISIBLE);
                } else {
                    mRedDot.setVisibility(View.GONE);
                }

                // Icon values that start with "http" are loaded as images; any other value is
                // parsed as an integer resource id and will throw if it isn't numeric.
                if (categoryList.get(i).iconUrl.startsWith("http")) {
                    ImageLoader2.getInstance().display(
                            cateIcon,
                            categoryList.get(i).iconUrl,
                            R.mipmap.mask_cate_default);
                } else {
                    cateIcon.setImageResource(Integer.valueOf(categoryList.get(i).iconUrl));
                }
            } else {
                Logger.logError("tab = null");
            }
        }

        // 最后一个tab单独处理
        View view = inflater.inflate(R.layout.item_mask_cate,null, false);
        // This tab isn't tied to a pager page; it only opens the editor through the click listener
        // below.
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(view);
        tabLayout.addTab(tab);
        // The width is set after addTab, when the custom view has been placed in the tab and has
        // layout parameters.
        view.getLayoutParams().width = tabItemWidth;
        ImageView cateIcon = (ImageView) view.findViewById(R.id.mask_cate_icon);
        // The last category's icon value is always parsed as a resource id, not loaded as a URL.
        cateIcon.setImageResource(Integer.valueOf(categoryList.get(categoryList.size() - 1).iconUrl));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the editor from the activity that BaseActivity reports as on top.
                MaskEditActivity.start(BaseActivity.getTopActivity());
                AnalyticsEvents.logMaskCate("mask_setting");
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.logDebug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.logDebug("onDetachedFromWindow");
        // Matches the registration made in the constructor.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Hides the panel only on the first measure pass, so later layouts leave the visibility to
        // the show and hide animations.
        if (!initialized) {
            initialized = true;
            setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MaskInfoEvent event) {
        Logger.logDebug("event="+ event);
        // Only events with action 3 and a mask are handled; this runs on the main thread because
        // of the subscription's thread mode.
        if (event != null && event.maskInfo != null && event.action == 3) {
            // "90000"分类，刷新整个列表
            if (currentCateId.equalsIgnoreCase("90000")) {
                // For "90000" the whole page is rebound, since the changed mask may be anywhere in
                // that list.
                pagerAdapter.getAdapter(currentTabIndex).notifyDataSetChanged();
            } else {
                // 如果是同一个分类，刷新该面具
                if (currentCateId.equalsIgnoreCase(event.maskInfo.categoryID)) {
                    // For other categories only the matching item is refreshed, and only when the
                    // event's category is the one shown.
                    pagerAdapter.getAdapter(currentTabIndex).selectMask(event.maskInfo);
                }
            }
        }
    }

    /**
     * 设置当前选中面具，并判断
     */
    public void setCurrSelectedMaskId(String maskId) {
        // When the "10000" list is cached, the id is accepted only if it is in that list, ignoring
        // case; an unknown id leaves the current selection as it was.
        List<MaskInfo> maskInfos = MaskCategoryManager.getInstance().getMaskInfos("10000");
        if (maskInfos != null && maskInfos.size() > 0) {

            boolean selected = false;
            for (MaskInfo maskInfo : maskInfos) {
                if (maskId.equalsIgnoreCase(maskInfo.maskID)) {
                    selected = true;
                    break;
                }
            }

            if (selected) {
                currentMaskId = maskId;
                // Page 1 is shown and rebound so its items redraw their highlights from the new
                // currentMaskId.
                if (pagerAdapter.getCount() > 1) {
                    viewPager.setCurrentItem(1);
                    pagerAdapter.getAdapter(1).notifyDataSetChanged();
                }
            }
        } else {
            // With no cached list the id is stored as it is, so the next "10000" load uses it as
            // the default selection.
            currentMaskId = maskId;
        }
    }
}
