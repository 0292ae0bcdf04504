/*
 * Draws a rectangle outline whose white stroke grows clockwise from the top-left corner as
 * progress runs from 0 to MAX_PROGRESS, with an optional text label on a dark bar along the
 * bottom. onMeasure turns the view size into the inner rectangle and into the running lengths at
 * which each edge ends. updateProgress and showComplete clamp and store the progress and request a
 * redraw. onDraw maps the progress to a length along the perimeter and builds the path one edge at
 * a time.
 */
package com.cynotro.rokk.videochat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.util.ResourceUtil;
import com.cynotro.rokk.R;

public class RoundRectProgressView extends View {

    /**
     * Progress is kept in thousandths, so a percent of 0.5 becomes 500.
     */
    public static final int MAX_PROGRESS = 1000;                                // 最大进度

    private int mTextSize;                                                      // 文本大小
    private int mBarHeight;                                                     // 进度条高度
    private int mBgColor;                                                       // 背景色
    private int mStrokePadding;                                                 // 边框与View的内部距离
    private int mProgressColor;                                                 // 路径颜色

    private int mInnerWidth;                                                    // 画笔描边矩形的宽度(不包括边框)
    private int mInnerHeight;                                                   // 画笔描边矩形的高(不包括边框)
    private int mRightEnd;                                                      // 矩形的最右端
    private int mBottomEnd;                                                     // 矩形的最底部
    private int mPerimeter;                                                     // 矩形周长

    private int mProgress = 0;                                                  // 当前进度
    private int mDrawLength;                                                    // 画笔已画的的路径长度
    private String mText;                                                       // 当前显示的文本

    private int mTextCenterX;                                                   // 居中显示
    private int mTextBaseY;                                                     // 文本基线

    private Paint mPaint = new Paint();
    private Path mPath = new Path();

    private boolean mTextVisible = true;                                        // 文本是否可见

    public RoundRectProgressView(Context context) {
        this(context, null);
    }

    public RoundRectProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults() {
        mTextSize = DensityUtil.spToPx(13f);
        mBarHeight = DensityUtil.dpToPx(18f);
        mBgColor = ResourceUtil.getColor(R.color.sixty_transparency_black);
        mStrokePadding = DensityUtil.dpToPx(3f);
        mProgressColor = Color.parseColor("#ffd630");

    }
    public void showComplete() {
        setProgress(1000);
        invalidate();
    }

    public void updateProgress(float percent, String text) {
        // The cast truncates, so 0.9999 gives 999; values above 1 are clamped to 1000 by
        // setProgress.
        setProgress((int) (percent * 1000));
        setCurrentText(text);

        // 请求绘制矩形
        invalidate();
    }



    /**
     * An empty text hides the label until setTextVisible(true) is called. A non-empty text on its
     * own does not show it again.
     */
    private void setCurrentText(String text) {
        mText = text;
        if (TextUtils.isEmpty(mText)) {
            mTextVisible = false;
        }
    }

    private void setProgress(int progress){
        // Only a changed value is stored, and out-of-range values clamp to 0 or MAX_PROGRESS.
        if (progress != mProgress){
            if (progress > MAX_PROGRESS){
                mProgress = MAX_PROGRESS;
            }else if (progress < 0){
                mProgress = 0;
            }else {
                mProgress = progress;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 设置文本背景
        if (mTextVisible && !TextUtils.isEmpty(mText)) {
            mPaint.setColor(mBgColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            // The bar runs from the left padding to the inner right edge, is mBarHeight tall and
            // ends at the inner bottom.
            canvas.drawRect(mStrokePadding, mInnerHeight - mBarHeight, mInnerWidth, mInnerHeight, mPaint);

            mPaint.setColor(mProgressColor);
            mPaint.setTextSize(mTextSize);
            float textWidth = mPaint.measureText(mText);

            // Centred by shifting left by half the measured text width.
            canvas.drawText(mText, mTextCenterX - textWidth / 2.0f, mTextBaseY, mPaint);
        }

        // 绘制矩形边框背景
        mPaint.setColor(mProgressColor);
        mPaint.setStyle(Paint.Style.STROKE);    // 描边
        mPaint.setStrokeWidth(mStrokePadding);  // 描边宽度
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // Full yellow outline drawn first, under the white progress path. Its stroke is as wide as
        // the padding.
        canvas.drawRect(mStrokePadding, mStrokePadding, mInnerWidth, mInnerHeight, mPaint);

        // 绘制路径
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Integer math. For a perimeter of 576, progress 500 gives 288, the end of the right edge.
        mDrawLength = mProgress * mPerimeter / MAX_PROGRESS;

        mPath.reset();
        mPath.moveTo(mStrokePadding, mStrokePadding);

        // A length below mStrokePadding, e.g. progress 0, matches no branch, so only the start
        // point is set and no line is drawn.
        if (mStrokePadding <= mDrawLength && mDrawLength <= mInnerWidth) {                  // 第一条边
            // On the top edge the length is used directly as the x coordinate, e.g. 144 for
            // progress 250 with a perimeter of 576.
            mPath.lineTo(mDrawLength, mStrokePadding);

        }else if (mInnerWidth < mDrawLength && mDrawLength <= (mRightEnd)){                 // 第二条边
            mPath.lineTo(mInnerWidth, mStrokePadding);
            mDrawLength -= (mInnerWidth);
            if (mDrawLength < mStrokePadding) mDrawLength = mStrokePadding;
            // The remainder becomes a y coordinate down the right edge, raised to at least the
            // padding, e.g. 288-194 = 94, the inner bottom.
            mPath.lineTo(mInnerWidth, mDrawLength);

        } else if ((mRightEnd) < mDrawLength && mDrawLength <= (mBottomEnd)) {              // 第三条边
            mPath.lineTo(mInnerWidth, mStrokePadding);
            mPath.lineTo(mInnerWidth, mInnerHeight);
            mDrawLength -= (mRightEnd);
            if (mDrawLength < mStrokePadding) mDrawLength = mStrokePadding;
            // The remainder runs leftward from the right edge, e.g. 400-288 = 112 gives x =
            // 194-112+6 = 88.
            mPath.lineTo(mInnerWidth - mDrawLength+mStrokePadding, mInnerHeight);

        } else if ((mBottomEnd) < mDrawLength && mDrawLength <= mPerimeter) {               // 第四条边
            mPath.lineTo(mInnerWidth, mStrokePadding);
            mPath.lineTo(mInnerWidth, mInnerHeight);
            mPath.lineTo(mStrokePadding, mInnerHeight);
            mDrawLength -= (mBottomEnd);
            if (mDrawLength < mStrokePadding) mDrawLength = mStrokePadding;
            // The remainder runs up the left edge, e.g. 550-482 = 68 gives y = 94-68+6 = 32.
            mPath.lineTo(mStrokePadding, mInnerHeight - mDrawLength + mStrokePadding);
        }

        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取view的宽和高
        int width = MeasureSpec.getSize(widthMeasureSpec);      // 获取宽度
        int height = MeasureSpec.getSize(heightMeasureSpec);    // 获取高度

        // Sizes come straight from the measure specs. For example, width 200, height 100 and
        // padding 6 put the inner right and bottom edges at 194 and 94.
        mInnerWidth = width - mStrokePadding;
        mInnerHeight = height - mStrokePadding;
        // The edge lengths accumulate clockwise: 194+94 = 288, 288+194 = 482 and 482+94 = 576 in
        // that example.
        mRightEnd = mInnerWidth + mInnerHeight;
        mBottomEnd = mRightEnd + (mInnerWidth);
        mPerimeter = mBottomEnd + (mInnerHeight);

        // Centred at (width + padding) / 2. The baseline is the bar's middle, minus the padding,
        // plus half the text size, which roughly centres the glyphs in the bar.
        mTextCenterX = (mInnerWidth + mStrokePadding*2) / 2;
        mTextBaseY = mInnerHeight - mStrokePadding - (mBarHeight / 2) + (mTextSize / 2);
    }

    public void setTextVisible(boolean textVisible) {
        // Shows or hides the label from the next draw on.
        mTextVisible = textVisible;
    }
}
