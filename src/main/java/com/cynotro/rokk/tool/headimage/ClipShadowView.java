/*
 * Draws the dimmed area around a crop box centred in the view, then a 2-pixel outline of the box.
 * ClipPictureView creates it, passes the box size through setClipSize and adds it above the image.
 */
package com.cynotro.rokk.tool.headimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 遮蔽View
 */
public class ClipShadowView extends View {

    private static final int DEFAULT_SHADOW_COLOR = 0xB2111111;
    private static final int DEFAULT_RECT_COLOR = 0xffffffff;

    private int clipWidth;        //裁剪框的宽度
    private int clipHeight;       //裁剪框的高度

    private Paint paint;              //画笔

    //阴影颜色
    private int shadowColor = DEFAULT_SHADOW_COLOR;
    //边框颜色
    private int rectColor = DEFAULT_RECT_COLOR;

    public ClipShadowView(Context context) {
        super(context);
        initPaint();
    }

    public ClipShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    /**
     * Only stores the size and does not invalidate, so a change shows on the next draw.
     */
    public void setClipSize(int width, int height) {
        this.clipWidth = width;
        this.clipHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        /* 获取裁剪框的宽度和高度，初始化四个阴影框的宽高 */
        int left = (int) ((viewWidth - clipWidth) / 2);
        int top = (int) ((viewHeight - clipHeight) / 2);
        int shadowWidth = clipWidth;
        int shadowHeight = clipHeight;

        // The four bands do not overlap: top and bottom span the full width, while left and right
        // cover only the box height, so a translucent color is not painted twice in the corners.
        paint.setColor(shadowColor);
        paint.setStyle(Paint.Style.FILL);

        // 上遮罩
        canvas.drawRect(0, 0, viewWidth, top, paint);
        // 左遮罩
        canvas.drawRect(0, top, left, top + shadowHeight, paint);
        // 右遮罩
        canvas.drawRect(left + shadowWidth, top, viewWidth, top + shadowHeight, paint);
        // 下遮罩
        canvas.drawRect(0, top + shadowHeight, viewWidth, viewHeight, paint);

        paint.setColor(rectColor);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke straddles the box edge; ClipPictureView insets its crop by 2 pixels to leave
        // it out.
        paint.setStrokeWidth(2);
        canvas.drawRect(left, top, left + clipWidth, top + clipHeight, paint);
    }

    /**
     * 设置裁剪框边框颜色
     */
    public void setRectColor(int rectColor) {
        this.rectColor = rectColor;
    }

    /**
     * 设置阴影颜色
     */
    public void setShadowColor(int color) {
        // Like setRectColor, this only stores the value, which takes effect on the next draw.
        this.shadowColor = color;
    }
}
