/*
 * Measures a GIF-playing view so that the animation is scaled to fit the space the parent offers,
 * enlarged by 80dp on each axis. One factor is used for both axes, so the aspect ratio is kept.
 * movie, scale, scaledWidth and scaledHeight come from JDGifView, and drawing presumably reads the
 * values this method sets. Until a movie exists, the view falls back to its suggested minimum
 * size.
 */
package com.cynotro.rokk.homepage.facetime;

import android.content.Context;
import android.util.AttributeSet;

import com.cynotro.common.util.DensityUtil;
import com.cynotro.common.view.JDGifView;

public class UFOAnimView extends JDGifView {

    public UFOAnimView(Context context) {
        super(context, null, -1);
    }

    public UFOAnimView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public UFOAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(movie != null){
            final int gifWidth = movie.width();
            final int gifHeight = movie.height();

            int parentWidthSize = 0;
            int parentHeightSize = 0;
            float scaleByWidth = 1.0f;
            float scaleByHeight = 1.0f;

            // scale to the given size plus 80dp, unless the size is only an upper bound
            int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
            // When the mode is EXACTLY, a width of 1080px at density 3 becomes 1080 + 240 =
            // 1320px, and a GIF 440px wide gives a factor of 3.0.
            if(parentWidthMode != MeasureSpec.AT_MOST){
                parentWidthSize = MeasureSpec.getSize(widthMeasureSpec) + DensityUtil.dpToPx(80.0F);
                scaleByWidth = (float) parentWidthSize / gifWidth;
            }

            int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
            if(parentHeightMode != MeasureSpec.AT_MOST){
                parentHeightSize = MeasureSpec.getSize(heightMeasureSpec) + DensityUtil.dpToPx(80.0F);
                scaleByHeight = (float) parentHeightSize / gifHeight;
            }

            // The smaller factor makes the scaled GIF fit the enlarged box on both axes. If both
            // axes are AT_MOST, both factors stay 1.0 and the GIF keeps its own size.
            scale = Math.min(scaleByWidth, scaleByHeight);

            // For a 440x300 GIF with factors 3.0 and 2.5, scale is 2.5 and the result is 1100x750.
            // That can be larger than the size the parent offered.
            scaledWidth = (int) (gifWidth * scale);
            scaledHeight = (int) (gifHeight * scale);

            setMeasuredDimension(scaledWidth, scaledHeight);
        }else{
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }
}
