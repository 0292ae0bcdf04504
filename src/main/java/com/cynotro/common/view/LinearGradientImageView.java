/*
 * Draws an image and then paints a vertical white gradient over it, transparent at the top and
 * opaque white at the bottom, so the picture fades out downward. setImagePath decodes a file in
 * two passes, first reading only its size to pick a power-of-two sample size near the view's
 * width, then decoding. The gradient shader is rebuilt only when the view's height changes.
 */
package com.cynotro.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cynotro.common.debug.Logger;

/**
 * ImageView for a backdrop picture: the image fades from fully visible at the top to the fade
 * colour (white) at the bottom.
 */
public class LinearGradientImageView extends AppCompatImageView {

    private static final int FADE_COLOR = 0xffffffff;

    private final Paint gradientPaint = new Paint();
    /**
     * -1 never equals a real height, so the first draw always builds the shader.
     */
    private int gradientHeight = -1;

    public LinearGradientImageView(Context context) {
        this(context, null);
    }

    public LinearGradientImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the image file at path, decoded at about the view's width. A missing or undecodable
     * file leaves the current image.
     */
    public void setImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's size into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Before layout the width is 0, so the screen width is used as the target instead.
        int targetWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int sampleSize = 1;
        // Doubles the sample size while the halved width still covers the target: a 4000 px image
        // and a 1080 px target give 2000 ≥ 1080, so 2, then 1000 < 1080 stops, decoding at 2000 px
        // wide.
        while (options.outWidth / (sampleSize * 2) >= targetWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Logger.logDebug("cannot decode " + path);
            return;
        }
        setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        if (gradientHeight != height) {
            gradientHeight = height;
            // The start colour is FADE_COLOR with its alpha cleared, so the overlay runs from
            // see-through at y = 0 to solid at the bottom; CLAMP holds the end colours outside
            // that range.
            gradientPaint.setShader(new LinearGradient(0, 0, 0, height,
                    FADE_COLOR & 0x00ffffff, FADE_COLOR, Shader.TileMode.CLAMP));
        }
        // Drawn after super.onDraw, so the gradient covers the image.
        canvas.drawRect(0, 0, getWidth(), height, gradientPaint);
    }
}
