/*
 * Prefills the frame queue on the constructing thread, so frames are ready before the first read.
 */
package com.cynotro.facear.animation;

import com.cynotro.rokk.datatype.AnimationInfo;

/**
 * 图片序列动画
 */

public class SequenceAnimation extends ImageAnimation {

    public SequenceAnimation(AnimationInfo animationInfo) {
        super(animationInfo);
        prepareFrames();
    }
}
