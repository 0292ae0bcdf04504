package com.cynotro.rokk.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.view.CircleProgressBar;

/**
 * Circle progress ring with the percentage written in its middle. Progress is a percent, 0 to 100.
 */
public class NumberCircleProgressBar extends CircleProgressBar {

    private int percent = 0;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberCircleProgressBar(Context context) {
        this(context, null);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setProgressWidth(DensityUtil.dpToPx(3));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dpToPx(10));
    }

    /**
     * @param percent 0 to 100; values outside are clamped
     */
    public void setProgress(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        setProgress(this.percent / 100f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is moved down by half the text height so the number sits in the middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent + "%", getWidth() / 2f, y, textPaint);
    }
}
