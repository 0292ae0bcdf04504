/*
 * Implements a vertical layout where the user drags a hidden header down from the top of its
 * content, or drags the content up past the bottom, to fire refresh callbacks. The header's top
 * margin is the only position value: it starts at minus the header height, rises to show the
 * header, and drops below that to pull the footer into view. onInterceptTouchEvent uses
 * shouldIntercept to decide when a drag belongs to this layout, onTouchEvent moves the margin and
 * updates the header or footer state, and release either starts a refresh or snaps back. Callers
 * end a refresh with finishHeaderRefresh or finishFooterRefresh. The content must be an
 * AdapterView or ScrollView placed before the footer.
 */
package com.cynotro.common.view.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynotro.common.R;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.DensityUtil;

public class PullToRefreshView extends LinearLayout {
    private static final String TAG = "PullToRefreshView";

    /**
     * shouldIntercept only rejects INVALID; onTouchEvent then checks whether the mode allows the
     * end being pulled.
     */
    public enum Mode {
        INVALID, BOTH, HEADER, FOOTER,
    }

    /**
     * These values are only compared with each other; a new view's states start at 0, which every
     * check treats like NORMAL.
     */
    private final static int STATE_NORMAL = 2;
    private final static int STATE_REFRESHING = 4;
    private final static int STATE_READY = 3;
    /**
     * pullDirection is set by shouldIntercept and kept until the next interception; its default 0
     * equals PULL_FROM_FOOTER.
     */
    private final static int PULL_FROM_FOOTER = 0;
    private final static int PULL_FROM_HEADER = 1;

    private LayoutInflater inflater;

    private Mode mode = Mode.INVALID;
    private View headerView;
    private ImageView headerPoleImage;
    private ImageView headerPlateImage;
    private View footerView;
    private AdapterView<?> adapterView;
    private ScrollView scrollView;
    private int headerState;
    private int footerState;
    private int pullDirection;
    private int headerHeight;
    private int footerHeight;
    /**
     * Compared with the header's top margin, not with the finger distance: a refresh is ready once
     * the margin reaches -pullThreshold, and a running header refresh holds the header there.
     */
    private int pullThreshold;
    /**
     * Screen Y from getRawY, recorded on the down event and again after each move this view
     * handles.
     */
    private int lastTouchY;

    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;
    private ValueAnimator animator;

    private TextView footerHintText;
    private ProgressBar footerProgressBar;

    private OnFooterRefreshListener onFooterRefreshListener;
    private OnHeaderRefreshListener onHeaderRefreshListener;

    public interface OnFooterRefreshListener {
        public void onFooterRefresh(PullToRefreshView view);
    }

    public interface OnHeaderRefreshListener {
        public void onHeaderRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context) {
        super(context);

        // 拉动距离到达阀值时，释放可刷新
        pullThreshold = DensityUtil.dpToPx(AppContextHolder.getContext(), 48);
        // The header is added here so it is child 0, before any content from XML or a subclass.
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 阀值
        pullThreshold = DensityUtil.dpToPx(AppContextHolder.getContext(), 48);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // Load all of the animations we need in code rather than through XML
        // 放手的箭头朝上
        rotateUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        // 下拉箭头往下
        rotateDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);

        inflater = LayoutInflater.from(getContext());

        addHeaderView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after the XML children are added, so the footer becomes the last child and the
        // content search below can skip it.
        addFooterView();
        findChildViews();
    }

    private void addHeaderView() {
        headerView = inflater.inflate(R.layout.xlistview_header_pingo, this,
                false);
        headerPoleImage = (ImageView) headerView
                .findViewById(R.id.header_pole_image);
        headerPlateImage = (ImageView) headerView
                .findViewById(R.id.header_plate_image);

        // Measured before layout so its natural height is known for the negative margin that hides
        // it.
        measureChild(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                headerHeight);
        params.topMargin = -headerHeight;// 刚开始headerView是看不见的
        addView(headerView, params);
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    private void addFooterView() {
        footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerHintText = (TextView) footerView
                .findViewById(R.id.xlistview_footer_hint_textview);
        footerProgressBar = (ProgressBar) footerView
                .findViewById(R.id.xlistview_footer_progressbar);
        measureChild(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                footerHeight);
        addView(footerView, params);
    }

    private void findChildViews() {
        // 找出content view（AdapterView或ScrollView）
        int childCount = getChildCount();
        // Header, content and footer make three.
        if (childCount < 3) {
            throw new IllegalArgumentException(
                    "This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }

        // The last child is the footer and is skipped; if several children match, the last one
        // found wins.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) child;
            }
            if (child instanceof ScrollView) {
                scrollView = (ScrollView) child;
            }
        }

        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }

    private void measureChild(View child) {
        ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
        if (childLayoutParams == null) {
            childLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                childLayoutParams.width);
        int lpHeight = childLayoutParams.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; match or wrap is measured unbounded, so the
        // view reports its content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private boolean shouldIntercept(int yDiff) {
        // No new drag is taken while either end is refreshing or the mode is INVALID.
        if (headerState == STATE_REFRESHING
                || footerState == STATE_REFRESHING || mode == Mode.INVALID) {
            return false;
        }
        if (adapterView != null) {
            // Moves under 10 px are left to the child, so taps and small jitter still reach list
            // items.
            if (Math.abs(yDiff) < 10) {
                return false;
            }
            if (yDiff > 0) {// 手指向下滑动
                //滑动到最顶端了。如果再向下滑动就需要处理刷新headerView的情况
                View child = adapterView.getChildAt(0);
                if (child == null) {
                    // 如果mAdapterView中没有数据,不拦截
                    return false;
                }
                // The first row must be position 0 and its top must be within 24 px of the list's
                // top padding, so a list scrolled only slightly still counts as at the top.
                if (child != null
                        && (Math.abs(child.getTop()
                                - adapterView.getPaddingTop()) <= 24)
                        && adapterView.getFirstVisiblePosition() == 0) {
                    pullDirection = PULL_FROM_HEADER;
                    return true;//需要进行刷新headerView的拦截
                }

            } else if (yDiff < 0) {// 手指向上滑动
                //滑动到最底端了，如果再向上滑动就要处理刷新footerView的情况
                View child = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if (child == null) {
                    // 如果AdapterView中没有数据,不拦截
                    return false;
                }
                // The bottom counts as reached when the last visible position is the last item and
                // that row's bottom fits inside this layout's height.
                if (child != null
                        && child.getBottom() <= getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView
                                .getCount() - 1) {
                    pullDirection = PULL_FROM_FOOTER;

                    return true;//需要进行刷新footerView的拦截
                }
            }
        }

        if (scrollView != null) {
            boolean ret = false;

            // 子scroll view
            View child = scrollView.getChildAt(0);

            // For a ScrollView only direction and scroll position matter; there is no 10 px dead
            // zone.
            if (yDiff > 0 && scrollView.getScrollY() == 0) {// 滑到顶部了
                pullDirection = PULL_FROM_HEADER;
                ret = true;
            } else if (yDiff < 0
                    && child.getMeasuredHeight() <= getHeight()
                            + scrollView.getScrollY()) {
                // 滑到底部了
                pullDirection = PULL_FROM_FOOTER;
                ret = true;
            }
            return ret;
        }

        return false;
    }

    private void updateHeaderState(int yDiff) {
        int curHeaderTopMargin = applyPullDelta(yDiff);

        // Example: with a 150 px header and a 96 px threshold, the margin starts at -150, and
        // because applyPullDelta halves movement, a 108 px downward drag raises it to -96, making
        // the state READY.
        if (curHeaderTopMargin >= -pullThreshold && headerState != STATE_READY) {// 拉动距离到达阀值时，释放可刷新
            headerState = STATE_READY;
        } else if (curHeaderTopMargin < -pullThreshold
                && curHeaderTopMargin > -headerHeight) {// 为刷新或不能刷新
            // Between hidden and threshold the state drops back to NORMAL; at exactly
            // -headerHeight it keeps its previous value.
            headerState = STATE_NORMAL;
        }
    }

    private void updateFooterState(int yDiff) {
        // Footer pulls use the same header margin, pushed below -headerHeight so the content
        // slides up.
        int curHeaderTopMargin = applyPullDelta(yDiff);
        footerHintText.setVisibility(View.VISIBLE);
        // Example: with a 150 px header and a 60 px footer, the footer is ready once the margin
        // reaches -210, which takes a 120 px upward drag from the hidden position.
        if (Math.abs(curHeaderTopMargin) >= headerHeight + footerHeight
                && footerState != STATE_READY) {
            footerHintText.setText(R.string.refreshview_footer_hint_ready);
            footerState = STATE_READY;
        } else if (Math.abs(curHeaderTopMargin) < headerHeight + footerHeight) {
            footerHintText.setText(R.string.refreshview_footer_hint_normal);
            footerState = STATE_NORMAL;
        }
    }

    // 拉动的距离乘以0.5的系数
    private int applyPullDelta(int yDiff) {
        // Example: a margin of -150 and a 40 px downward move give -130.
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        float newTopMargin = params.topMargin + yDiff * 0.5f;

        // During a footer pull, a downward move while the margin is within headerHeight of zero is
        // ignored, so the footer drag cannot pull the header into view.
        if (yDiff > 0 && pullDirection == PULL_FROM_FOOTER
                && Math.abs(params.topMargin) <= headerHeight) {
            // 上拉时不允许把header往下拉出
            return params.topMargin;
        }
        // A header pull keeps the margin between -headerHeight (fully hidden) and 0 (fully shown);
        // footer pulls have no lower bound.
        if (pullDirection == PULL_FROM_HEADER) {
            if (yDiff < 0) {
                newTopMargin = Math.max(newTopMargin, -headerHeight);
            } else if (yDiff > 0) {
                newTopMargin = Math.min(newTopMargin, 0);
            }
        }
        // 更新后的HeaderView的topmargin
        params.topMargin = (int) (yDiff < 0 ? Math.floor(newTopMargin) : newTopMargin);
        headerView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    // 松开之后弹回的动画
    private void animateHeaderTo(int destMargin) {
        // A running spring-back is cancelled so two animators never write the margin at the same
        // time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // One millisecond per pixel, capped at 300; for example, -40 to -150 takes 110 ms.
        int duration = Math.min(Math.abs(params.topMargin - destMargin), 300);
        animator = ValueAnimator.ofInt(params.topMargin, destMargin);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int topMargin = (Integer) animation.getAnimatedValue();
                setHeaderTopMargin(topMargin);
            }
        });
        animator.start();
    }

    private void startHeaderAnimation() {
        Logger.logDebug("startHeaderLoadingAnimation");

        // The plate spins continuously in 150 ms turns until stopHeaderAnimation cancels it.
        RotateAnimation plateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        plateAnimation.setDuration(150);
        plateAnimation.setRepeatCount(Animation.INFINITE);
        plateAnimation.setRepeatMode(Animation.RESTART);

        headerPlateImage.setVisibility(View.VISIBLE);
        headerPlateImage.startAnimation(plateAnimation);

        // The pole turns 60 degrees once about its top-left corner and holds that angle.
        RotateAnimation poleAnimation = new RotateAnimation(0, 60,
                RotateAnimation.RELATIVE_TO_SELF, 0.0F,
                RotateAnimation.RELATIVE_TO_SELF, 0.0f);
        poleAnimation.setDuration(150);
        poleAnimation.setFillEnabled(true);
        poleAnimation.setFillAfter(true);

        headerPoleImage.setVisibility(View.VISIBLE);
        headerPoleImage.startAnimation(poleAnimation);

    }

    private void stopHeaderAnimation() {
        Logger.logDebug("stopHeaderLoadingAnimation");

        // Each image is hidden only if it still has an animation attached, so calling this with no
        // refresh running changes nothing.
        Animation plateAnimation = headerPlateImage.getAnimation();
        if (plateAnimation != null) {
            plateAnimation.cancel();
            headerPlateImage.setAnimation(null);
            headerPlateImage.setVisibility(View.GONE);
        }

        Animation poleAnimation = headerPoleImage.getAnimation();
        if (poleAnimation != null) {
            poleAnimation.cancel();
            headerPoleImage.setAnimation(null);
            headerPoleImage.setVisibility(View.GONE);
        }
    }

    // 弹回
    private void resetHeader() {
        // Cancelling first keeps a pending spring-back from overwriting the hidden position.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setHeaderTopMargin(-headerHeight);
    }
    
    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    public void startFooterRefresh() {
        if (footerState != STATE_REFRESHING) {
            footerState = STATE_REFRESHING;
            // Hides the header and shows the whole footer; a 150 px header and a 60 px footer give
            // -210.
            setHeaderTopMargin(-(headerHeight + footerHeight));
            footerProgressBar.setVisibility(View.VISIBLE);
            footerHintText
                    .setText(R.string.refreshview_footer_hint_normal);
            footerHintText.setVisibility(View.GONE);
            // The state guard above means the listener is called at most once until
            // finishFooterRefresh resets the state.
            if (onFooterRefreshListener != null) {
                onFooterRefreshListener.onFooterRefresh(this);
            }
        }
    }

    public void startHeaderRefresh() {
        if (headerState != STATE_REFRESHING) {
            headerState = STATE_REFRESHING;
            // Holds the header at the threshold margin, not fully open, while the animation shows
            // progress.
            setHeaderTopMargin(-pullThreshold);
            startHeaderAnimation();// 开启动画
            if (onHeaderRefreshListener != null) {
                onHeaderRefreshListener.onHeaderRefresh(this);
            }
        }
    }
    
    public void refreshComplete(CharSequence text) {
        // setLastUpdated does nothing in this class, so this acts like finishHeaderRefresh unless
        // a subclass overrides it.
        setLastUpdated(text);
        finishHeaderRefresh();
    }

    public void setLastUpdated(CharSequence lastUpdated) {
    }

    public boolean isRefreshing() {
        return headerState == STATE_REFRESHING
                || footerState == STATE_REFRESHING;
    }

    public void finishFooterRefresh() {
        // Returning the margin to -headerHeight also slides the footer back out of view.
        animateHeaderTo(-headerHeight);

        footerProgressBar.setVisibility(View.GONE);
        footerState = STATE_NORMAL;
    }

    public void finishHeaderRefresh() {
        // 弹回
        animateHeaderTo(-headerHeight);

        // 停止加载动画
        stopHeaderAnimation();
        // The state is set at once while the margin is still animating, so a new drag can start
        // during the spring-back.
        headerState = STATE_NORMAL;
    }

    public Mode getMode() {
        return mode;
    }

    public OnFooterRefreshListener getOnFooterRefreshListener() {
        return onFooterRefreshListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Only the down event records the start, so every move checked here is measured from
            // the touch-down point.
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            int yDiff = y - lastTouchY;
            // Returning true sends the rest of the gesture to onTouchEvent and cancels it for the
            // child.
            if (shouldIntercept(yDiff)) {// 判断event中坐标y的差值
                return true;
            }

        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Runs only when this view receives the down itself; it is skipped during a refresh so
            // the visible header is not snapped away.
            if (!isRefreshing()) {
                resetHeader();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // lastTouchY is updated after each move here, so yDiff is the step since the previous
            // event.
            int yDiff = y - lastTouchY;
            if (pullDirection == PULL_FROM_HEADER) {
                if (mode == Mode.BOTH || mode == Mode.HEADER) {
                    updateHeaderState(yDiff);
                }
            } else if (pullDirection == PULL_FROM_FOOTER) {
                if (mode == Mode.BOTH || mode == Mode.FOOTER) {
                    updateFooterState(yDiff);
                }
            }
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // HEADER弹回动画
            int topMargin = getHeaderTopMargin();
            if (pullDirection == PULL_FROM_HEADER) {
                if (mode == Mode.BOTH || mode == Mode.HEADER) {
                    // Example: with a 96 px threshold, releasing at margin -90 starts a refresh,
                    // while -120 jumps back to hidden without animation.
                    if (topMargin >= -pullThreshold) {
                        startHeaderRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
            } else if (pullDirection == PULL_FROM_FOOTER) {
                if (mode == Mode.BOTH || mode == Mode.FOOTER) {
                    // Releasing at or beyond the full footer offset, for example -210 with a 150
                    // px header and a 60 px footer, starts the footer refresh.
                    if (Math.abs(topMargin) >= headerHeight + footerHeight) {
                        startFooterRefresh();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    public void setMode(Mode mode) {
        // The mode is only stored here; the subclasses override this method to keep their own
        // requested mode.
        this.mode = mode;
    }

    public void setOnFooterRefreshListener(
            OnFooterRefreshListener onRefreshListener) {
        this.onFooterRefreshListener = onRefreshListener;
    }

    public void setOnHeaderRefreshListener(
            OnHeaderRefreshListener headerRefreshListener) {
        this.onHeaderRefreshListener = headerRefreshListener;
    }

}
