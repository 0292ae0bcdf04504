/*
 * Draws a round record button with a white ring and a red progress arc on top of its image, and
 * turns presses into press and release callbacks with the hold duration. The arc runs clockwise
 * from the top in proportion to a progress value from 0 to 1000, and touches are ignored while the
 * button is set as not touchable.
 */
package com.cynotro.rokk.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cynotro.common.util.AnimationUtil;
import com.cynotro.common.util.DensityUtil;

/**
 * 点击拍摄按钮
 */
public class RecordBtnView extends AppCompatImageView{

    private boolean touchable = true;

    private OnRecordTouchListener listener;
    private long pressTime;
    
    private int ringColor = Color.WHITE;
    private int progressColor = Color.parseColor("#fd7671");
    private int strokeWidth = DensityUtil.dip2px(5); //进度条圆环的宽度
    /**
     * Kept between 0 and 1000 by setProgress; 1000 draws a full circle.
     */
    private int progress = 0; // 录制进度值 x/1000
    private RectF arcRect = new RectF(0, 0, 0, 0); //圆环的范围
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordBtnView(Context context) {
        this(context, null);
    }

    public RecordBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public boolean isTouchable() {
        return touchable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        arcRect.left = getPaddingLeft();
        arcRect.top = getPaddingTop();
        arcRect.right = getWidth() - getPaddingRight();
        // The bottom is taken from the width, so the ring stays circular even if the view is
        // taller than it is wide.
        arcRect.bottom = getWidth() - getPaddingBottom();

        // 绘制圆环阴影
        paint.setColor(Color.BLACK);
        // A thin black stroke with a blurred shadow is drawn first, so the ring drawn over it
        // appears to have a soft outline.
        paint.setShadowLayer(10, 0, 0, Color.BLACK);
        paint.setStrokeWidth(1);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        // 绘制圆环
        paint.setColor(ringColor);
        paint.setShadowLayer(0, 0, 0, Color.BLACK);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        // 绘制进度条
        if (progress > 0 && progress <=1000) {
            paint.setColor(progressColor);
            // Starts at 270 degrees, the top of the circle, and sweeps clockwise; for example, a
            // progress of 250 gives a 90-degree arc.
            canvas.drawArc(arcRect, 270, progress * 360 /1000f, false, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            // When not touchable, events go to the normal image-view handling and no callback
            // fires.
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press time is stored so that release can report how long the button was
                    // held.
                    pressTime = System.currentTimeMillis();

                    AnimationUtil.scaleView(this, 1.0f, 1.2f, 200, true);

                    if (listener != null) {
                        listener.onPressed();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    AnimationUtil.scaleView(this, 1.2f, 1.0f, 200, true);

                    if (listener != null) {
                        // Cancel is reported like a release, so the listener always gets
                        // onReleased after onPressed for the same gesture.
                        listener.onReleased(System.currentTimeMillis() - pressTime);
                    }
                    break;
            }

            // Returning true claims the gesture, so the up or cancel event is delivered here.
            return true;
        }
    }

    /**
     * Takes an OnRecordTouchListener, so it is an overload and doesn't replace View's own touch
     * listener.
     */
    public void setOnTouchListener(OnRecordTouchListener listener) {
        this.listener = listener;
    }

    /**
     * 设置记录视频的时长
     */
    public void setProgress(int progress) {
        // The incoming value is compared before clamping, so an out-of-range value redraws even
        // when the clamped result is the same.
        if (this.progress != progress) {
            if (progress > 1000) {
                this.progress = 1000;
            } else if (progress < 0) {
                this.progress = 0;
            } else {
                this.progress = progress;
            }
            invalidate();
        }
    }

    public void setRingColor(@ColorInt int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public interface OnRecordTouchListener {
        void onPressed();
        void onReleased(long pressDuration);
    }
}
