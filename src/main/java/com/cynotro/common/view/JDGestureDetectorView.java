/*
 * Turns touches on this frame into swipe callbacks. onTouchEvent passes each event to a
 * GestureDetector. Its listener reports every down at once and, when gestures are enabled, checks
 * each fling against a minimum distance and speed per axis before calling the registered
 * GestureScrollListener. Swipes stay off until setGestureEnable(true), but onDown is reported
 * either way.
 */
package com.cynotro.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.DensityUtil;

public class JDGestureDetectorView extends FrameLayout {

    /**
     * Created in the constructor with gestureListener; field initializers run before the
     * constructor body, so that listener already exists there.
     */
    private GestureDetector gestureDetector;
    /**
     * Both thresholds come from dp values converted by DensityUtil.dpToPx; onFling requires a
     * fling to pass both of them on the same axis.
     */
    private int minSwipeDistance;
    private int minSwipeVelocity;
    private boolean gestureEnabled = false;
    public GestureScrollListener scrollListener;

    public JDGestureDetectorView(@NonNull Context context) {
        this(context, null);
    }

    public JDGestureDetectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDGestureDetectorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        gestureDetector = new GestureDetector(context, gestureListener);
        minSwipeDistance = DensityUtil.dpToPx(50);
        minSwipeVelocity = DensityUtil.dpToPx(75);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Child views that consume a touch keep it from reaching this method.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnGestureScrollListener(GestureScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setGestureEnable(boolean bEnable) {
        this.gestureEnabled = bEnable;
    }

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            if (scrollListener != null) {
                scrollListener.onDown();
            }
            // Claiming the down makes the later move and up events reach the detector; without it,
            // onFling would not fire.
            return true;
        }

        //向右滑是从e1 -> e2
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // With either event missing the distances cannot be computed, so no swipe is reported
            // and false is returned.
            if (e1 == null || e2 == null) {
                Logger.logDebug("e1 & e2 are null");
                return false;
            } else {
                if (gestureEnabled) {
                    // Both values are start minus end, so a positive dX is a leftward move.
                    Logger.logDebug("dX=" + (e1.getX() - e2.getX()));
                    Logger.logDebug("dY=" + (e1.getY() - e2.getY()));

                    // X and Y are checked independently. A diagonal fling can fire one horizontal
                    // and one vertical callback. A start X greater than the end X (finger moving
                    // left) reports onSwipeLeft.
                    if (e1.getX() - e2.getX() > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) {
                        if (scrollListener != null) {
                            scrollListener.onSwipeLeft();
                        }
                    }

                    // Example: e1.x 400 and e2.x 600 give 200 here; if that exceeds
                    // minSwipeDistance and |velocityX| exceeds minSwipeVelocity, onSwipeRight
                    // fires.
                    if (e2.getX() - e1.getX() > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) {
                        if (scrollListener != null) {
                            scrollListener.onSwipeRight();
                        }
                    }

                    // Screen y grows downward, so an end point below the start is a downward
                    // swipe.
                    if (e2.getY() - e1.getY() > minSwipeDistance && Math.abs(velocityY) > minSwipeVelocity) {
                        if (scrollListener != null) {
                            scrollListener.onSwipeDown();
                        }
                    }

                    if (e1.getY() - e2.getY() > minSwipeDistance && Math.abs(velocityY) > minSwipeVelocity) {
                        if (scrollListener != null) {
                            scrollListener.onSwipeUp();
                        }
                    }
                } else {
                    Logger.logDebug("mGestureEnable is false");
                }
            }

            // The fling counts as handled even when swipes are disabled.
            return true;
        }
    };

    /**
     * Called from inside onTouchEvent, on the thread that delivers touch events.
     */
    public interface GestureScrollListener {
        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onSwipeDown();

        void onDown();
    }
}
