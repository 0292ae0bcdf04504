/*
 * Wraps a full-width, wrap-height focusable PopupWindow and can lay a translucent black overlay
 * over the activity's content while it is shown. Both show methods call addDimView first, which
 * adds the overlay to the activity's android.R.id.content FrameLayout when dimming is enabled. The
 * window's own dismiss listener removes the overlay again and then forwards to the caller's
 * listener. setDimEnabled must therefore be called before showing to take effect, and dimAdded
 * keeps the overlay from being added twice.
 */
package com.cynotro.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.cynotro.common.R;
import com.cynotro.common.util.ResourceUtil;

public class PopupHelper {

    private Activity activity;
    private PopupWindow popupWindow;
    private boolean dimEnabled = false;
    /**
     * True while the overlay is attached; only the dismiss listener resets it.
     */
    private boolean dimAdded = false;
    private View dimView;
    private FrameLayout rootLayout;
    private PopupWindow.OnDismissListener onDismissListener;

    public PopupHelper(Activity activity, View contentView) {
        this(activity, contentView, R.style.jd_popup_window_anim);
    }

    public PopupHelper(Activity activity, View contentView, @StyleRes int anim) {
        this.activity = activity;

        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(anim);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // This internal listener is installed once here, and setOnDismissListener only stores the
        // caller's listener, so overlay cleanup runs before the caller is notified.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimEnabled) {
                    rootLayout.removeView(dimView);
                    dimAdded = false;
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    private void addDimView() {
        if (!dimEnabled || dimAdded) {
            return;
        }
        dimAdded = true;
        rootLayout = (FrameLayout) activity.findViewById(android.R.id.content);

        // The overlay is a plain view sized to fill the content frame behind the popup window.
        dimView = new View(activity);
        dimView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        dimView.setBackgroundColor(ResourceUtil.getColor(R.color.half_transparency_black));

        rootLayout.addView(dimView);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showAbove(View anchor) {
        addDimView();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        View contentView = popupWindow.getContentView();
        // The content is measured at exactly the root view's width with unbounded height, so its
        // height is known before showing; the popup is then placed that many pixels above the
        // anchor's top. For an anchor at screen y 1200 and a measured height of 300, the popup's
        // top lands at 900, at the anchor's x.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - contentView.getMeasuredHeight());
    }

    public void showAtLocation(View parent, int gravity) {
        addDimView();
        // Offsets are zero, so placement comes from gravity alone.
        popupWindow.showAtLocation(parent, gravity, 0, 0);
    }

    /**
     * Whether a touch outside the popup closes it.
     */
    public void setOutsideTouchable(boolean touchable) {
        popupWindow.setOutsideTouchable(touchable);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM);
    }
}
