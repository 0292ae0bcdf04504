/*
 * Blurs a bitmap: its pixels are copied into an int array, blurred in place by the native
 * ImageBlur library (loaded at class initialization), and wrapped in a new ARGB_4444 bitmap.
 */
package com.cynotro.common.blur;

import android.graphics.Bitmap;

import com.cynotro.common.debug.Logger;

public class ImageBlur {
    static {
        System.loadLibrary("ImageBlur");
    }

    public static Bitmap blurImage(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Logger.logDebug("Bitmap w/h : " + width + " " + height);

        int[] inPixels = new int[width * height];
        image.getPixels(inPixels, 0, width, 0, 0, width, height);

        int blurRadius = 3;
        // The native call writes back into inPixels, which createBitmap then reads.
        blurIntArray(inPixels, width, height, blurRadius);

        Bitmap outputBitmap = Bitmap.createBitmap(inPixels, width, height, Bitmap.Config.ARGB_4444);
        return outputBitmap;
    }

    public static native void blurIntArray(int pixels[], int width, int height, int radius);
}
