/*
 * A VideoView that measures to whatever size its parent offers, instead of following the video's
 * aspect ratio.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class JDVideoView extends VideoView {

    public JDVideoView(Context context) {
        this(context, null, 0);
    }

    public JDVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns the spec size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
