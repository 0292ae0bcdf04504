/*
 * Draws expanding, fading circles centered in the view. start runs a ticker that adds a Ripple
 * every speed milliseconds until stop. Each Ripple derives its radius from elapsed time and its
 * alpha from how far that radius has grown. onDraw draws the ripples still within duration,
 * removes expired ones and redraws every 10 ms while any remain, so ripples finish fading after
 * stop. The maximum radius follows the view size unless it is set explicitly.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.cynotro.common.debug.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {
    /**
     * 绘制涟漪的间隔时间长
     */
    private int speed = 700;

    /**
     * 涟漪的持续时间
     */
    private long duration = 4000;

    /**
     * 涟漪的整体颜色
     */
    private int color;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set by setMaxRadius; once true, size changes no longer recompute maxRadius.
     */
    private boolean maxRadiusCustom;

    private float maxRadiusRate = 1.0f;

    /**
     * 涟漪的最大尺寸
     */
    private float maxRadius;

    /**
     * 开始动画的起始大小
     */
    private float initialRadius = maxRadiusRate / 2;

    /**
     * The ripples are drawn by a running handler. It has a rate controller to
     * ensure the speed doesn't change.
     */
    private Runnable ticker = new Runnable() {
        public void run() {
            if (running) {
                // The ticker reposts itself every speed ms, and a tick that finds running false
                // ends the loop.
                addRipple();

                // Continue the loop
                postDelayed(ticker, speed);
            } else {
                removeCallbacks(ticker);
            }
        }
    };

    /**
     * 是否正在运行
     */
    private boolean running;

    /**
     * Time of the last added ripple, used to throttle addRipple.
     */
    private long lastRippleTime;

    /**
     * Lists that holds reference to ripples.
     */
    private List<Ripple> ripples = new ArrayList<Ripple>();

    /**
     * 绘制涟漪所需要用的插值器
     */
    private Interpolator interpolator = new LinearInterpolator();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveView(Context context) {
        super(context);
    }

    private void addRipple() {
        long now = System.currentTimeMillis();

        // Because of this throttle, a stop and restart within speed ms adds no ripple at once; the
        // next tick adds it.
        if (now - lastRippleTime >= speed) {
            // Each ripple copies initialRadius, maxRadius and duration at this moment, so later
            // setter calls only shape new ripples.
            Ripple ripple = new Ripple(initialRadius, maxRadius, duration);
            ripple.setInterpolator(interpolator);

            ripples.add(ripple);
            invalidate();

            lastRippleTime = now;
        }
    }

    public void start() {
        if (!running) {
            running = true;
            // Runs the first tick synchronously, so a ripple can be added at once and the loop
            // gets posted.
            ticker.run();
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(ticker);
    }

    /**
     * Stop immediately and remove ripples.
     */
    public void clearRipples() {
        // Unlike stop, this leaves a pending tick in place; that tick sees running false and ends
        // the loop itself.
        running = false;
        ripples.clear();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.logDebug("onDetachedFromWindow");
        ripples.clear();
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Iterator iterator = ripples.iterator(); iterator.hasNext(); ) {
            Ripple ripple = (Ripple) iterator.next();
            float radius = ripple.getRadius();
            // Expiry uses the view's current duration rather than the ripple's own copy.
            if ((System.currentTimeMillis() - ripple.startTime) < duration) {
                // The ripple's 0–255 alpha scales the color's own alpha: a color alpha of 200 at
                // ripple alpha 128 gives 200 * 128 / 255, truncated to 100.
                int alpha = (int) ((Color.alpha(color) * ripple.getAlpha()) / 255f);
                paint.setAlpha(alpha);

                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                iterator.remove();
            }
        }

        if (ripples.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusCustom) {
            // Half the shorter side times the rate: a 300 by 200 view at rate 1.0 gives 100, so
            // the largest circle just reaches the top and bottom edges.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setInterpolator(Interpolator interpolator) {
        if (null == this.interpolator) {
            return;
        }
        this.interpolator = interpolator;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        maxRadiusCustom = true;
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        // Takes effect only at the next size change, and only if no explicit maxRadius has been
        // set.
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    private static class Ripple {
        private float initialRadius;

        private float maxRadius;

        /**
         * The start time which the animation started.
         */
        private long startTime;

        /**
         * The duration of the animated ripple.
         */
        private long duration;

        private Interpolator interpolator;

        Ripple(float initialRadius, float maxRadius, long duration) {
            interpolator = new LinearInterpolator();
            startTime = System.currentTimeMillis();

            this.initialRadius = initialRadius;
            this.maxRadius = maxRadius;
            this.duration = duration;
        }

        int getAlpha() {
            // Fraction of the radius growth already done; with the linear interpolator, halfway
            // out gives 255 - 127.5, truncated to 127.
            float normalizedTime = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255f - interpolator.getInterpolation(normalizedTime) * 255f);
        }

        public void setInterpolator(Interpolator interpolator) {
            if (null == interpolator) {
                return;
            }
            this.interpolator = interpolator;
        }

        /**
         * Return the radius of the ripple based on the current time.
         *
         * @return The radius of the ripple when it's drawn on screen.
         */
        float getRadius() {
            // Elapsed time over duration: 1000 ms into a 4000 ms ripple gives 0.25, so with radii
            // 10 and 110 and a linear interpolator the result is 10 + 0.25 * 100 = 35.
            float normalizedTime = 1f * (System.currentTimeMillis() - startTime) / duration;

            return initialRadius + interpolator.getInterpolation(normalizedTime) * (maxRadius - initialRadius);
        }
    }
}
