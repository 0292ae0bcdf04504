/*
 * Draws a ring in ringColor, with a progress arc in progressColor on top, over the ImageView's own
 * content. setProgress maps a 0.0–1.0 fraction to an integer in 0..MAX_PROGRESS and invalidates
 * the view. onDraw turns that integer into a sweep angle that starts or ends at the top of the
 * ring.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cynotro.common.util.DensityUtil;

public class CircleProgressBar extends AppCompatImageView {

    /**
     * Resolution of the stored progress: setProgress(0.5f) stores 500, so the arc moves in steps
     * of 0.36 degrees.
     */
    public static final int MAX_PROGRESS = 1000;

    private int progressColor = Color.BLUE;
    private int ringColor = Color.WHITE;
    private boolean clockwise = true; // 默认是顺时针
    private int progress = 0;
    /**
     * Stroke width in pixels; onDraw also uses it to inset the arc rectangle from the padding.
     */
    private int progressWidth = DensityUtil.dpToPx(5);

    private RectF arcRect = new RectF(0, 0, 0, 0);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 圆弧的区域
        arcRect.left = getPaddingLeft() + progressWidth;
        arcRect.top = getPaddingTop() + progressWidth;
        arcRect.right = getWidth() - getPaddingRight() - progressWidth;
        arcRect.bottom = getWidth() - getPaddingBottom() - progressWidth;

        // 画圆圈
        paint.setColor(ringColor);
        paint.setStrokeWidth(progressWidth);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        // 画进度
        if (progress < 0 || progress > MAX_PROGRESS) {
            return;
        }

        paint.setColor(progressColor);
        if (clockwise) { // 顺时针
            // Angle 270 is the top of the ring, and angles grow clockwise; progress 250 sweeps 90
            // degrees, ending at the right side.
            canvas.drawArc(arcRect, 270, 360.0F * progress / MAX_PROGRESS, false, paint);
        } else { // 逆时针
            // Here the coloured arc always ends at the top. Progress 250 gives arc 0, so it runs
            // 270 degrees from the right side back to the top; progress 0 gives a full circle and
            // MAX_PROGRESS gives none.
            float arc = 360.0F * progress / MAX_PROGRESS - 90;
            canvas.drawArc(arcRect, arc, 270 - arc, false, paint);
        }
    }

    /**
     * 设置进度条的旋转方向，默认都是顺时针
     *
     * @param clockwise true 顺时针，false 逆时针
     */
    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
    }

    /**
     * 设置进度
     *
     * @param progress 范围是 0.0 ～ 1.0
     */
    public void setProgress(float progress) {
        if (this.progress == progress) {
            return;
        }

        // Values above 1 clamp to MAX_PROGRESS and negative ones to 0; anything else is truncated,
        // so 0.9999f stores 999.
        if (progress > 1) {
            this.progress = MAX_PROGRESS;
        } else if (progress < 0) {
            this.progress = 0;
        } else {
            this.progress = (int)(progress * MAX_PROGRESS);
        }
        invalidate();
    }

    /**
     * 设置进度条颜色，默认是蓝色
     */
    public void setProgressColor(@ColorInt int progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * 设置进度条粗细，默认是5dp
     */
    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
    }

    /**
     * 设置圆圈颜色，默认是白色
     */
    public void setRingColor(@ColorInt int ringColor) {
        this.ringColor = ringColor;
    }
}
