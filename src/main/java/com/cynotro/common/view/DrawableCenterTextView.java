/*
 * Centres the text together with its left or right compound drawable inside the view's width by
 * shifting the canvas before TextView draws. The shift is half of the width left over after the
 * text, the drawable padding and the drawable width.
 */
package com.cynotro.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView 支持给 Drawable Left 或者 Drawable Right 之后，显示居中的 TextView
@SuppressLint("AppCompatCustomView")
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        Drawable drawableRight = drawables[2];

        // Without a left or right drawable, the text is drawn just as TextView lays it out.
        if (drawableLeft == null && drawableRight == null) {
            super.onDraw(canvas);
            return;
        }

        float textWidth = getPaint().measureText(getText().toString());
        float drawableWidth = 0;
        float drawablePadding = getCompoundDrawablePadding();
        float contentWidth;

        // If both drawables are set, only the left one's width is counted.
        if (drawableLeft != null) {
            drawableWidth = drawableLeft.getIntrinsicWidth();
            contentWidth = textWidth + drawablePadding + drawableWidth;
        } else {
            drawableWidth = drawableRight.getIntrinsicWidth();
            contentWidth = textWidth + drawablePadding + drawableWidth;
            // A right padding equal to the unused width moves the right drawable to just after the
            // text, so the block starts at x 0 before the shift below.
            setPadding(0, 0, (int)(getWidth() - contentWidth), 0);
        }

        // Example: width 300, text 100, padding 10 and drawable 40 give content 150 and a shift of
        // 75.
        float canvasTranslateX = (getWidth() - contentWidth) / 2;
        canvas.translate(canvasTranslateX, 0);
        super.onDraw(canvas);
    }
}
