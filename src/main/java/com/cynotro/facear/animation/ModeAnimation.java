/*
 * Every displayMode falls to the single default branch, so construction always prefills the frame
 * queue.
 */
package com.cynotro.facear.animation;

import com.cynotro.rokk.datatype.AnimationInfo;

/**
 * 按显示模式准备帧，目前所有模式处理相同
 */

public class ModeAnimation extends ImageAnimation {

    public ModeAnimation(AnimationInfo animationInfo) {
        super(animationInfo);
        switch (animationInfo.displayMode) {
            default:
                prepareFrames();
        }
    }
}
