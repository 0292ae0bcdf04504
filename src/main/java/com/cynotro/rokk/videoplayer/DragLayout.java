/*
 * Hosts a video view that the user can drag vertically, built on a ViewDragHelper. Touch and hover
 * events go to the helper while dragging is enabled, and otherwise fall through to FrameLayout.
 * The helper's callback only captures IjkVideoView children and clamps their top edge to a band
 * derived from the screen height. It records each clamped top so getDragTop() can report how far
 * the view has moved. computeScroll() keeps any settle animation running frame by frame.
 */
package com.cynotro.rokk.videoplayer;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.videoplayer.IjkVideoView;

public class DragLayout extends FrameLayout {

    /**
     * Computed once at class load from the application context: screen height minus status bar
     * height, e.g. 1920 - 80 = 1840, giving a quarter of 460 and three quarters of 1380 with
     * integer division.
     */
    private static final int dragAreaHeight = ScreenUtils.getScreenHeight(AppContextHolder.getContext()) - ScreenUtils.getStatusBarHeight(AppContextHolder.getContext());
    private static final int quarterDragHeight = dragAreaHeight / 4;
    private static final int threeQuarterDragHeight = quarterDragHeight * 3;

    private boolean dragEnabled;
    private ViewDragHelper dragHelper;
    private ViewDragHelper.Callback dragCallback;
    /**
     * Last top value returned by clampViewPositionVertical, so it always lies in
     * [-threeQuarterDragHeight, quarterDragHeight]; it is 0 until the first drag.
     */
    private int dragTop;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.dragEnabled = true;
        this.dragTop = 0;

        this.dragCallback = new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                Logger.logDebug("child=" + child);
                // Only IjkVideoView children can be dragged; a drag started on any other child is
                // not captured.
                return child instanceof IjkVideoView;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
                Logger.logDebug("capturedChild=" + capturedChild);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                Logger.logDebug("top=" + top + "; dy=" + dy);
                // Lets the view move up by at most three quarters of the drag area and down by at
                // most one quarter; e.g. with 1840 a proposed top of -1500 becomes -1380 and 600
                // becomes 460.
                if (top < -threeQuarterDragHeight) {
                    top = -threeQuarterDragHeight;
                } else if (top > quarterDragHeight) {
                    top = quarterDragHeight;
                }

                dragTop = top;
                return top;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return super.getViewVerticalDragRange(child);
            }
        };

        this.dragHelper = ViewDragHelper.create(this, this.dragCallback);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling(true) advances any running settle animation one step and returns true
        // while it still runs, so another frame is posted until it finishes; disabling drag stops
        // the stepping.
        if (this.dragEnabled && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public int getDragTop() {
        return this.dragTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While dragging is enabled, the helper decides whether to take the gesture away from the
        // children.
        return this.dragEnabled ? this.dragHelper.shouldInterceptTouchEvent(event) : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Hover events are passed through the same helper interception check as touch events.
        return this.dragEnabled ? this.dragHelper.shouldInterceptTouchEvent(event) : super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.dragEnabled) {
            this.dragHelper.processTouchEvent(event);
            // Consuming every event keeps the following MOVE and UP events coming to this layout,
            // which the helper needs in order to track the drag.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Takes effect on the next event; a drag already in progress is not cancelled here.
     */
    public void setDragable(boolean dragable) {
        this.dragEnabled = dragable;
    }
}
