// Replacement for SmartRefreshLayout 1.x's ClassicsHeader (com.scwang.smartrefresh.layout.header),
// which is not served: a text header that names the refresh state and, when enabled, the time of
// the last refresh. The labels are static, as the app's subclass expects.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.text.DateFormat;
import java.util.Date;

/**
 * Stacks a gray state title over a time line that stays hidden until the first successful refresh
 * and then shows that moment's short local time.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_LOADING = "Loading...";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";

    protected TextView titleText;
    protected TextView lastTimeText;
    protected boolean enableLastTime = true;
    protected Date lastTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        titleText = new TextView(context);
        titleText.setTextColor(Color.GRAY);
        titleText.setText(REFRESH_HEADER_PULLDOWN);
        addView(titleText);
        lastTimeText = new TextView(context);
        lastTimeText.setTextColor(Color.GRAY);
        lastTimeText.setVisibility(GONE);
        addView(lastTimeText);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        lastTimeText.setVisibility(enable && lastTime != null ? VISIBLE : GONE);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleText.setText(REFRESH_HEADER_PULLDOWN);
                break;
            case ReleaseToRefresh:
                titleText.setText(REFRESH_HEADER_RELEASE);
                break;
            case Refreshing:
                titleText.setText(REFRESH_HEADER_REFRESHING);
                break;
            case Loading:
                titleText.setText(REFRESH_HEADER_LOADING);
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        titleText.setText(success ? REFRESH_HEADER_FINISH : REFRESH_HEADER_FAILED);
        if (success) {
            // The time is kept only in this view; the library's classic header also saves it in
            // shared preferences and shows it from the first display.
            lastTime = new Date();
            lastTimeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(lastTime));
            setEnableLastTime(enableLastTime);
        }
        return 300;
    }
}
