/*
 * Picks a start path by image count: one image or fewer is decoded straight into the current
 * frame, while more images prefill the frame queue.
 */
package com.cynotro.facear.animation;

import com.cynotro.rokk.datatype.AnimationInfo;

/**
 * 自动动画：单张或多张
 */

public class AutoAnimation extends ImageAnimation {

    public AutoAnimation(AnimationInfo animationInfo) {
        super(animationInfo);
        if (animationInfo.imageCount <= 1) {
            currentBitmap = decodeBitmap(animationInfo.getImagePathByIndex(1));
        } else {
            prepareFrames();
        }
    }
}
