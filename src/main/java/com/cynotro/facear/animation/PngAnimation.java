/*
 * Appends ".png" when the name lacks it, which changes the shared AnimationInfo, and decodes that
 * one image at construction. getCurrentFrame returns it without polling the queue or posting
 * refills.
 */
package com.cynotro.facear.animation;

import android.graphics.Bitmap;

import com.cynotro.rokk.datatype.AnimationInfo;

/**
 * png本地贴图动画
 */

public class PngAnimation extends ImageAnimation {

    public PngAnimation(AnimationInfo info) {
        super(info);
        if (!animationInfo.imageName.contains(".png")) {
            animationInfo.imageName += ".png";
        }
        currentBitmap = decodeBitmap(animationInfo.imageName);
    }

    @Override
    public Bitmap getCurrentFrame() {
        return currentBitmap;
    }
}
