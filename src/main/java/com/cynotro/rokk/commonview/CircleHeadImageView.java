/*
 * Shows its image cropped to a circle and can draw one ring, two rings or a clockwise progress arc
 * around it. onDraw opens an offscreen layer and fills a white circle. It then switches the
 * drawable's own paint, reached by reflection into the BitmapDrawable state, to SRC_IN, so the
 * image keeps only the pixels over that circle. drawRing then strokes the ring chosen by ringType
 * on top. Ring settings come from XML attributes in initAttrs or from the setters, and onValue
 * turns a 0–100 value into the arc's sweep angle and schedules a redraw.
 */
package com.cynotro.rokk.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;

import java.lang.reflect.Field;

public class CircleHeadImageView extends AppCompatImageView implements IntCallback {
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private Paint bitmapPaint;

    /**
     * Outer radius in pixels, recomputed in every onDraw from the width minus horizontal padding;
     * every ring position is measured inward from it.
     */
    private int radius;
    private int ringWidth;
    private int ringColor;

    private int secondRingColor;
    private float secondRingWidth;

    private int timerColor;
    /**
     * Arc length in degrees for TIMER, drawn clockwise from the top; onValue maps 100 to 360 and
     * 50 to 180.
     */
    private int sweepAngle;
    private RectF ringBounds;

    /**
     * Stays null when the view is built from code without attributes, and drawRing then draws
     * nothing until setRingType is called.
     */
    private RingType ringType;
    public enum RingType {
        NON,
        SINGLE,
        TWO,
        TIMER
    }

    /**
     * When false the image is drawn without the circular crop.
     */
    private boolean drawSrcIn = true;

    public CircleHeadImageView(Context context) {
        super(context);
        initAttrs(null);
    }

    public CircleHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttrs(attrs);
    }

    public CircleHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void drawRing(Canvas canvas, float centerX, float centerY) {
        if (ringType == null) {
            return;
        }
        switch (ringType) {
            case NON:
                break;
            case SINGLE:
                paint.setColor(ringColor);
                paint.setStrokeWidth(ringWidth);
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is centered on radius - ringWidth, so it straddles the edge of the
                // white circle; radius 50 and ringWidth 6 give a band from 41 to 47.
                canvas.drawCircle(centerX, centerY, radius - ringWidth, paint);
                break;
            case TWO:
                paint.setColor(ringColor);
                paint.setStrokeWidth(ringWidth);
                paint.setStyle(Paint.Style.STROKE);
                // The inner ring sits just inside the outer one. With radius 50, ringWidth 6 and
                // secondRingWidth 4 it is centered at 43 (40 to 46), while the outer ring centered
                // at 48 spans 46 to 50, so the two bands touch. ringWidth/2 is integer division.
                canvas.drawCircle(centerX, centerY, radius - secondRingWidth - ringWidth/2, paint);

                paint.setColor(secondRingColor);
                paint.setStrokeWidth(secondRingWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, radius - secondRingWidth/2, paint);
                break;
            case TIMER:
                paint.setColor(ringColor);
                paint.setStrokeWidth(ringWidth);
                paint.setStyle(Paint.Style.STROKE);
                // Centering the stroke half a width in keeps its outer edge on radius; radius 50
                // and ringWidth 6 give 47, a band from 44 to 50. The full circle is the track, and
                // the arc is drawn over it in timerColor.
                float ringRadius = radius - ringWidth/2;
                canvas.drawCircle(centerX, centerY, ringRadius, paint);

                paint.setColor(timerColor);
                paint.setStrokeWidth(ringWidth);
                // The bounds object is created on the first TIMER draw and updated on every draw,
                // so size or ringWidth changes move the arc.
                if (ringBounds == null) {
                    ringBounds = new RectF();
                }
                ringBounds.set(centerX - ringRadius, centerY - ringRadius,
                        centerX + ringRadius, centerY + ringRadius);
                drawArcProgress(canvas, ringBounds, paint, sweepAngle);
                break;
        }
    }

    private void drawArcProgress(Canvas canvas, RectF rect, Paint paint, int sweepAngle) {
        if (sweepAngle == 0) {
            return;
        }

        // Angles start at -90 so the arc begins at the top and runs clockwise. Above 90 the sweep
        // is split at 0 degrees, so 180 becomes -90 to 0 plus 0 to 90. A sweep of zero draws
        // nothing.
        if (sweepAngle <= 90) {
            canvas.drawArc(rect, -90, sweepAngle, false, paint);
        } else {
            canvas.drawArc(rect, -90, 90, false, paint);
            canvas.drawArc(rect, 0, sweepAngle - 90, false, paint);
        }
    }

    /**
     * 初始化相关属性
     */
    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index in the styleable's order: 0 ring type, 1 ring color, 2
            // ring width, 3 second ring color, 4 second ring width, 5 timer color.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CircleHeadImageView);
            ringColor = ta.getColor(1, Color.WHITE);
            ringWidth = (int) ta.getDimension(2, 6f);

            timerColor = ta.getColor(5, Color.RED);

            secondRingColor = ta.getColor(3,
                    ResourceUtil.getColor(R.color.com_th));
            secondRingWidth = ta.getDimension(4,
                    4f);

            int type = ta.getInt(0,
                    RingType.NON.ordinal());
            // The stored int is used as an ordinal, so values outside 0 to 3 throw
            // ArrayIndexOutOfBoundsException.
            ringType = RingType.values()[type];
            ta.recycle();
        }

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private Drawable lastDrawable;

    /**
     * Returns the Paint held in the current BitmapDrawable's state so onDraw can set a transfer
     * mode on it. The result is cached until getDrawable() returns a different object. The
     * drawable is mutated first so the change goes into its own state copy rather than one shared
     * with other drawables from the same resource. Reflection failures are logged, and whatever
     * bitmapPaint already held, possibly null, is returned.
     */
    private Paint getBitmapDrawablePaint() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (lastDrawable == drawable && bitmapPaint != null) {
                return bitmapPaint;
            }
            lastDrawable = drawable;
            Class[] declaredClasses = BitmapDrawable.class.getDeclaredClasses();
            Class c = null;
            for (Class cs : declaredClasses) {
                if (cs.getName().equals("android.graphics.drawable.BitmapDrawable$BitmapState"))
                    c = cs;
            }
            if (c != null) {
                try {
                    Field myBitmaptState = c.getDeclaredField("mPaint");
                    myBitmaptState.setAccessible(true);
                    Paint p = (Paint) myBitmaptState.get(drawable.mutate().getConstantState());
                    bitmapPaint = p;
                } catch (IllegalArgumentException e) {
                    Logger.logException(e);
                } catch (IllegalAccessException e) {
                    Logger.logException(e);
                } catch (NoSuchFieldException e) {
                    Logger.logException(e);
                }
            }

            return bitmapPaint;
        }
        return null;
    }

    @Override
    public void onValue(int value) {
        int sweepAngle = (int)(value * 3.6f);
        setSweepAngle(sweepAngle);
    }

    public void setRingStyle(int ringColor, int ringWidth) {
        this.ringColor = ringColor;
        this.ringWidth = ringWidth;
    }

    public void setSweepAngle(int angle){
        this.sweepAngle = angle;
        postInvalidate();
    }

    public void setSecondRingStyle(int secondRingColor, int secondRingWidth) {
        this.secondRingColor = secondRingColor;
        this.secondRingWidth = secondRingWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            super.onDraw(canvas);
            return;
        } else {
            // The offscreen layer makes SRC_IN compose only against the white circle drawn here,
            // not against whatever lies behind the view; restoreToCount composites the finished
            // layer back.
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            radius = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;

            int center_x = getWidth() / 2;
            int center_y = getHeight() / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // This opaque circle is the mask: the image is kept only where it overlaps.
            canvas.drawCircle(center_x, center_y, radius - ringWidth, paint);

            Paint drawablePaint = getBitmapDrawablePaint();
            if (drawSrcIn && bitmapPaint != null) {
                drawablePaint.setXfermode(xfermode);
            }

            super.onDraw(canvas);

            // Drawn after the image with the plain paint, which has no transfer mode, so the rings
            // lie on top of the cropped image.
            drawRing(canvas, center_x, center_y);

            canvas.restoreToCount(layerId);
        }
    }

    public void setImageDrawSrcIn(boolean enable){
        this.drawSrcIn = enable;
    }

    public void setRingType(RingType type) {
        this.ringType = type;
    }
}
