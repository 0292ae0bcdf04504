/*
 * Plays an animated GIF decoded into an android.graphics.Movie. A setGifResource overload decodes
 * the stream and requests layout. onMeasure picks one scale that fits the movie into the given
 * size, and onLayout centres the scaled frame. onDraw picks the frame from the uptime clock and,
 * while playing and visible, queues the next redraw; visibility and screen-state callbacks stop
 * and restart that loop. pause freezes the current frame, and resume continues from it.
 */
package com.cynotro.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.view.View;

import com.cynotro.common.debug.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JDGifView extends View {

    /**
     * Loop length in milliseconds used when the movie reports 0, so the modulo in updateFrameTime
     * never divides by zero.
     */
    private static final int DEFAULT_DURATION = 1000;

    protected Movie movie;

    protected int scaledHeight;
    protected int scaledWidth;
    protected float scale;
    /**
     * Uptime at which frame 0 played; 0 means playback has not started, so the next
     * updateFrameTime sets it.
     */
    private long startTime;

    private float offsetX;
    private float offsetY;
    private volatile boolean paused;
    /**
     * Position in the loop in milliseconds, kept while paused so that drawFrame repeats the same
     * frame.
     */
    private int elapsedTime;
    /**
     * Cleared when the view or its window is not visible or the screen is off; while it is false
     * the redraw loop stops.
     */
    private boolean shouldRedraw = true;

    public JDGifView(Context context) {
        this(context, null);
    }

    public JDGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    private void initLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Hardware acceleration is turned off for this view so that the Movie draws on a
            // software canvas.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(elapsedTime);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        // The offsets are in view pixels but the canvas is scaled, so they are divided by scale:
        // offsetX 30 at scale 3 draws at 10, which lands at 30 pixels.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        if (shouldRedraw) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Queues the invalidate for the next display frame, which paces the animation to
                // the screen refresh.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateFrameTime() {
        long uptimeMillis = SystemClock.uptimeMillis();
        if (startTime == 0l) {
            startTime = uptimeMillis;
        }

        int duration = movie.duration();
        if (duration == 0) {
            duration = DEFAULT_DURATION;
        }

        // Example: startTime 10000, now 12500 and duration 1000 give frame time 500.
        elapsedTime = (int)((uptimeMillis - startTime) % duration);
    }

    public void resume() {
        if (paused) {
            paused = false;
            // Backdates startTime by the frozen position: elapsedTime 400 at uptime 20000 gives
            // 19600, so the next computed frame time is again 400.
            startTime = SystemClock.uptimeMillis() - elapsedTime;
            invalidate();
        }
    }

    public void pause() {
        if (!paused) {
            paused = true;
            invalidate();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return !paused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // While paused, the frame time does not advance and no further redraw is queued.
            if (!paused) {
                updateFrameTime();
                drawFrame(canvas);
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled frame when the view ends up larger than its measured size.
        offsetX = (getWidth() - scaledWidth) / 2.0f;
        offsetY = (getHeight() - scaledHeight) / 2.0f;
        shouldRedraw = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // AT_MOST keeps the native size on that axis; any other mode stretches the axis to the
            // given size.
            float scaleW = (widthMode == MeasureSpec.AT_MOST) ? 1f : (float)widthSize / (float)movieWidth;

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            float scaleH = (heightMode == MeasureSpec.AT_MOST) ? 1f : (float)heightSize / (float)movieHeight;

            // The smaller factor keeps the aspect ratio: exactly 300 by 300 for a 100 by 50 movie
            // gives factors 3 and 6, scale 3, and a measured size of 300 by 150.
            scale = Math.min(scaleW, scaleH);
            scaledWidth = (int)(movieWidth * scale);
            scaledHeight = (int)(movieHeight * scale);
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            // With no movie yet, the view takes its minimum size until a setGifResource call
            // requests layout again.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        shouldRedraw = (screenState == SCREEN_STATE_ON);
        scheduleRedraw();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        shouldRedraw = (visibility == VISIBLE);
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        shouldRedraw = (visibility == VISIBLE);
        scheduleRedraw();
    }

    public void setGifResource(@RawRes int resId) {
        InputStream is = getResources().openRawResource(resId);
        setGifResource(is);
        closeQuietly(is);
    }

    public void setGifResource(@NonNull File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            setGifResource(is);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            closeQuietly(is);
        }
    }

    public void setGifResource(@NonNull InputStream is) {
        // Movie.decodeStream returns null when the data cannot be decoded, and onMeasure and
        // onDraw treat that as no movie.
        movie = Movie.decodeStream(is);
        requestLayout();
    }

    public void setGifResource(@NonNull String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            setGifResource(is);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            closeQuietly(is);
        }
    }

    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
}
