/*
 * Keeps an activity's content child sized to the part of the window left visible when the soft
 * keyboard opens or closes. assistActivity() attaches a global layout listener to the first child
 * of the content frame. On each layout pass, the listener compares the visible display frame
 * height with the frame's full height and resizes the child. The instance is referenced only by
 * that listener, which lives as long as the child's view tree observer.
 */
package com.cynotro.rokk.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android 加载 Vebview调出软键盘activity布局向上移问题的解决方法
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout with a non-zero visible height always triggers a resize.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Requires the content view to be set already, because it reads child 0 of
     * android.R.id.content and casts its layout params to FrameLayout.LayoutParams.
     */
    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the window area currently visible to the user, which shrinks while the
        // keyboard covers part of the screen.
        return (r.bottom - r.top);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // The content frame's own height is used as the height without the keyboard.
            int usableHeightSansKeyboard = ((View) mChildOfContent.getParent()).getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // Example: a parent of 1800 with 1000 visible leaves a difference of 800 > 450, so the
            // child becomes 1000 tall; with 1750 visible the difference of 50 is under a quarter
            // and the child gets the full 1800.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            // Setting the bottom edge moves the child at once, and requestLayout() then applies
            // the new params height in the next layout pass.
            mChildOfContent.setBottom(frameLayoutParams.height);
            mChildOfContent.requestLayout();
            // Storing the height means later layout passes with an unchanged visible area do
            // nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
