/*
 * Clips the image to the largest circle that fits the view and draws an optional border ring along
 * its edge. The clip is set on a saved canvas and restored before the ring is drawn, and the ring
 * is drawn only once setBorderColor has set a colour other than 0.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its image clipped to a circle, with a thin border ring.
 */
public class RoundImageView extends AppCompatImageView {

    private static final float BORDER_WIDTH_DP = 1f;

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border width is 1 dp, turned into pixels with the screen density.
        borderPaint.setStrokeWidth(BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
        // 0 is fully transparent and also marks "no border" for onDraw.
        borderPaint.setColor(0);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side is used, so a non-square view gets a circle centred on its middle.
        float radius = Math.min(cx, cy);

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save/restore limits the clip to the image, so later drawing, the ring included, is not
        // cut by it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();

        // A colour of 0 (the default) draws no ring.
        if (borderPaint.getColor() != 0) {
            // A stroke straddles its path, so shrinking the radius by half the width keeps the
            // whole ring inside the circle.
            float half = borderPaint.getStrokeWidth() / 2f;
            canvas.drawCircle(cx, cy, radius - half, borderPaint);
        }
    }
}
