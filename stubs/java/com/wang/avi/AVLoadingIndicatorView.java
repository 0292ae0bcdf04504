// Replacement for AVLoadingIndicatorView (com.wang.avi), which is not served: a view that draws a
// ring of dots, one of them highlighted, turning for as long as the view is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 8;
    private static final long TURN_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime = SystemClock.uptimeMillis();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    /** Makes the view visible and starts the turn from the first dot. */
    public void show() {
        startTime = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dot = Math.min(cx, cy) / 5f;
        float radius = Math.min(cx, cy) - dot;
        long elapsed = (SystemClock.uptimeMillis() - startTime) % TURN_MS;
        int lit = (int) (elapsed * DOTS / TURN_MS);
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            // the lit dot is opaque, the ones behind it fade out
            int age = (lit - i + DOTS) % DOTS;
            paint.setAlpha(255 - age * 200 / DOTS);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                    cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
