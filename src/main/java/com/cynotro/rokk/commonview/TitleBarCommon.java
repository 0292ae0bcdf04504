/*
 * Builds the app's title bar by inflating a fixed layout into this FrameLayout and exposing
 * setters that forward to its three TextViews and its status-bar spacer. The spacer height is
 * decided once, while the view is constructed, from whether the hosting BaseActivity already
 * reports a translucent status bar. So initStatusBar must run before the layout holding this bar
 * is inflated, and later changes go through setStatusBarVisible.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynotro.common.util.ScreenUtils;
import com.cynotro.common.util.TextViewDrawables;
import com.cynotro.rokk.R;
import com.cynotro.rokk.frame.BaseActivity;

/**
 * The common title bar: a left button (back by default), a centered title and a right button,
 * under a spacer that reserves the status bar height when the activity's status bar is
 * translucent.
 */
public class TitleBarCommon extends FrameLayout {

    private TextView leftText;
    private TextView titleText;
    private TextView rightText;

    public TitleBarCommon(Context context) {
        super(context);
        initView(context);
    }

    public TitleBarCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleBarCommon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children directly under the
        // FrameLayout, which is why the findViewById calls below can find them on this view.
        LayoutInflater.from(context).inflate(R.layout.titlebar_common, this);

        leftText = (TextView) findViewById(R.id.titlebar_left);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        rightText = (TextView) findViewById(R.id.titlebar_right);

        // A context that is not a BaseActivity, such as a wrapped context, always collapses the
        // spacer to zero height.
        setStatusBarVisible(context instanceof BaseActivity && ((BaseActivity) context).isStatusBarTranslate());
    }

    /**
     * Exposes the left TextView as a plain View, for callers that need more than the listener and
     * visibility setters.
     */
    public View getLeftView() {
        return leftText;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleResource(int resId) {
        titleText.setText(resId);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setLeftImageResource(int resId) {
        TextViewDrawables.setCompoundDrawableRes(leftText, resId, -1, -1, -1);
    }

    public void setLeftListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    public void setLeftVisible(int visibility) {
        leftText.setVisibility(visibility);
    }

    public void setRightImageResource(int resId) {
        TextViewDrawables.setCompoundDrawableRes(rightText, -1, -1, resId, -1);
    }

    public void setRightListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightVisible(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setRightTextEnable(boolean enable) {
        rightText.setEnabled(enable);
    }

    /**
     * True reserves the status bar height at the top of the bar, false collapses the spacer.
     */
    public void setStatusBarVisible(boolean visible) {
        View statusBar = findViewById(R.id.titlebar_status_bar);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = visible ? ScreenUtils.getStatusBarHeight() : 0;
        // Assigning the modified params back through setLayoutParams makes the spacer lay out
        // again with its new height.
        statusBar.setLayoutParams(params);
    }
}
