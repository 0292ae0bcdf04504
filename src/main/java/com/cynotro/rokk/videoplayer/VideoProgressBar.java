/*
 * Draws a flat progress bar. A translucent background fills the whole view, and a solid white bar
 * is drawn over it inside the padding. onMeasure must run first, because it stores the track size
 * that onDraw scales by the progress fraction set through setProgress().
 */
package com.cynotro.rokk.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;

public class VideoProgressBar extends View {

    /**
     * Resolved once per instance from the color resource.
     */
    private int backgroundColor = ResourceUtil.getColor(R.color.half_transparency_white);
    private int progressColor = Color.WHITE;
    private int trackWidth = 0;
    private int trackHeight = 0;
    private int progressWidth = 0;
    /**
     * Fraction of the track to fill; values above 1 are capped at the full track width in onDraw.
     */
    private float progress = 0;

    private Paint paint = new Paint();


    public VideoProgressBar(Context context) {
        this(context, null);
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate() schedules a redraw so the new fraction shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // draw background
        paint.setColor(backgroundColor);
        // The background covers the full measured size, padding included, while the progress bar
        // stays inside the padding.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

        // draw progress
        progressWidth = (int) (progress * trackWidth);
        if (progressWidth >= trackWidth) {
            progressWidth = trackWidth;
        }

        paint.setColor(progressColor);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + progressWidth, trackHeight + getPaddingTop(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Track size is the measured size minus padding; before the first measure both values are
        // 0, so no progress is drawn.
        trackWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        trackHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }
}
