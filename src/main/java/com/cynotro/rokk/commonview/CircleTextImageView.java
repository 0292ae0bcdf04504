/*
 * Image view that clips its drawable to the largest centred circle and then draws an optional
 * centred text over it. The text, its colour and its size come from XML attributes, with white and
 * spToPx(14) as defaults, and the colour can be changed later from a colour resource.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cynotro.common.util.DensityUtil;
import com.cynotro.rokk.R;

/**
 * Round image with a short text (attribute citv_text) drawn in its middle, e.g. a level button
 * whose image marks the selection and whose text colour follows it.
 */
public class CircleTextImageView extends AppCompatImageView {

    private String text;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path clipPath = new Path();

    public CircleTextImageView(Context context) {
        this(context, null);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defaults are set first so that the attributes below only override them; a missing
        // size attribute keeps the default.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.spToPx(14));
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleTextImageView);
            text = ta.getString(R.styleable.CircleTextImageView_citv_text);
            textPaint.setColor(ta.getColor(R.styleable.CircleTextImageView_citv_text_color, Color.WHITE));
            textPaint.setTextSize(ta.getDimension(R.styleable.CircleTextImageView_citv_text_size, textPaint.getTextSize()));
            ta.recycle();
        }
    }

    public void setTextColorResource(int resId) {
        textPaint.setColor(ContextCompat.getColor(getContext(), resId));
        // Redraws so that the new colour shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        canvas.save();
        clipPath.reset();
        // The radius is the shorter half side: a 100 by 60 view gets a circle of radius 30 centred
        // at (50, 30).
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring before the text is drawn removes the clip, so text wider than the circle is
        // not cut off.
        canvas.restore();

        // Without citv_text only the clipped image is drawn.
        if (text != null) {
            // The baseline is moved down by half the text height so the text sits in the middle.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
