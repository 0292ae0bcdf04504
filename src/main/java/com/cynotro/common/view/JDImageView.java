/*
 * Draws an optional badge bitmap over the image's top-right corner. setRedDotResource chooses the
 * bitmap, and setRedDotVisible shows or hides it, loading the default red dot mipmap the first
 * time it is shown without one.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cynotro.common.R;
import com.cynotro.common.util.BitmapUtil;

public class JDImageView extends AppCompatImageView {

    private Bitmap redDot;
    private boolean redDotVisible = false;

    public JDImageView(Context context) {
        this(context, null, 0);
    }

    public JDImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redDotVisible && redDot != null) {
            // The bitmap's full width is used, so its right edge meets the view's right edge and
            // its top meets the top edge, with padding ignored.
            int radius = redDot.getWidth();
            canvas.drawBitmap(redDot, getWidth() - radius, 0, null);
        }
    }

    public void setRedDotResource(int id) {
        redDot = BitmapUtil.decodeResource(getResources(), id);
    }

    public void setRedDotVisible(boolean visible) {
        // A bitmap set earlier through setRedDotResource is kept; only a missing one falls back to
        // the default.
        if (visible && redDot == null) {
            redDot = BitmapUtil.decodeResource(getResources(), R.mipmap.ic_red_dot);
        }
        redDotVisible = visible;
        invalidate();
    }
}
