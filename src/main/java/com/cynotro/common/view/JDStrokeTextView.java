/*
 * Outlines text by drawing a second, unattached TextView with a STROKE paint behind this view's
 * normal fill text. The stroke view is built from the same attributes, so it shares text size and
 * font. It is kept in step with this view: a TextWatcher copies text changes, onMeasure resyncs
 * its text and measures it with the same specs, onLayout gives it the same bounds widened by
 * strokeOffset, and setLayoutParams forwards the params.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class JDStrokeTextView extends AppCompatTextView {

    private TextView strokeView = null;
    /**
     * Extra pixels added on the right of both layouts, leaving room for the outline past the last
     * glyph.
     */
    private final int strokeOffset = 6;
    private int strokeWidth = 6;
    private int strokeColor = 0xFF333333;

    public JDStrokeTextView(Context context) {
        this(context, null, 0);
    }

    public JDStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JDStrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeView = new TextView(context, attrs, defStyleAttr);
        initStroke();
    }

    public void initStroke() {
        TextPaint textPaint = strokeView.getPaint();
        // Half of a stroke lies outside each glyph, so width 6 puts about 3 pixels of outline
        // around the fill.
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setStyle(Paint.Style.STROKE);

        strokeView.setTextColor(strokeColor);
        // Gravity is copied only here; later setGravity calls on this view do not reach the stroke
        // view.
        strokeView.setGravity(getGravity());

        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                strokeView.setText(s);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn first and the fill second, so the fill covers the inner half of the
        // stroke and only the outer outline shows.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right + strokeOffset, bottom);
        strokeView.layout(left, top, right + strokeOffset, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence strokeViewText = strokeView.getText();
        CharSequence selfText = getText();
        // Resyncs text that reached this view without passing through the watcher, and redraws
        // when the two texts differed.
        if (strokeViewText == null || !strokeViewText.equals(selfText)) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokeView.setTextColor(this.strokeColor);
        postInvalidate();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        strokeView.getPaint().setStrokeWidth(width);
        postInvalidate();
    }
}
