/*
 * Draws an on/off switch and keeps its state in checked, with thumbFraction as the thumb position
 * that onDraw reads. A click calls toggle, which goes through setChecked to animateThumb, then
 * reports the new state to the listener; setChecked called directly changes the state and the
 * drawing only. The track colour is blended between the off and on colours by the same fraction,
 * so the colour follows the thumb during the animation.
 */
package com.cynotro.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap toggles it and tells the
 * listener; setChecked only changes the state shown.
 */
public class SwitchButton extends View implements Checkable {

    /**
     * Colours are ARGB with full alpha; blend works on all four channels.
     */
    private static final int COLOR_ON = 0xff4cd964;
    private static final int COLOR_OFF = 0xffdddddd;
    private static final int COLOR_THUMB = 0xffffffff;
    private static final int DEFAULT_WIDTH_DP = 51;
    private static final int DEFAULT_HEIGHT_DP = 31;
    /**
     * Thumb animation length in milliseconds.
     */
    private static final long ANIM_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    private boolean checked;
    /**
     * Thumb position: 0 at the left (off) to 1 at the right (on).
     */
    private float thumbFraction;
    /**
     * The running thumb animation, kept so a new change can cancel it.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle runs before the listener, so the listener gets the new state.
                toggle();
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(SwitchButton.this, checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current state again starts no animation.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        animateThumb(checked ? 1f : 0f);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void animateThumb(float target) {
        if (animator != null) {
            // Cancelling leaves thumbFraction where the old animation stopped, and the new one
            // starts from there, so a quick second tap turns the thumb back smoothly.
            animator.cancel();
        }
        // Not on screen yet: jump to the end state.
        if (!isAttachedToWindow()) {
            thumbFraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbFraction, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize takes the 51×31 dp default unless the measure spec is exact or its limit is
        // smaller.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // The track must be wider than it is tall, or the thumb would have no room to move.
        if (right - left <= height || height <= 0) {
            return;
        }
        float radius = height / 2f;

        trackRect.set(left, top, right, bottom);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, thumbFraction));
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        // Inset of 1/16 of the height keeps a band of track colour around the thumb.
        float inset = height / 16f;
        // The thumb centre moves over the track width minus its height: with left 0, right 153 and
        // height 93, radius 46.5, a fraction of 0.5 puts it at 46.5 + 60 × 0.5 = 76.5.
        float thumbCenterX = left + radius + (right - left - height) * thumbFraction;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(thumbCenterX, top + radius, radius - inset, paint);
    }

    /**
     * Interpolates each 8-bit channel linearly, blue at shift 0 up to alpha at shift 24.
     */
    private static int blend(int from, int to, float fraction) {
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >> shift) & 0xff;
            int b = (to >> shift) & 0xff;
            // Example at 0.5 from COLOR_OFF to COLOR_ON: red 221 + (76 − 221) × 0.5 = 148.5,
            // truncated to 148; the & 0xff keeps each channel inside its own byte.
            result |= ((int) (a + (b - a) * fraction) & 0xff) << shift;
        }
        return result;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
