package com.cynotro.common.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations.
 */
public class AnimationUtil {

    private static final long SCALE_TRANSLATE_DURATION = 250;

    /**
     * Scales the view (about its centre) and moves it vertically, both from the first values to
     * the second; the view keeps the final values.
     */
    public static void animateScaleTranslate(View view, float fromScale, float toScale, float fromY, float toY) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, toScale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, toScale),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY));
        set.setDuration(SCALE_TRANSLATE_DURATION);
        set.start();
    }

    /**
     * Scales the view about its centre; with fillAfter it stays at the final scale.
     */
    public static void scaleView(View view, float from, float to, long durationMs, boolean fillAfter) {
        if (view == null) {
            return;
        }
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(durationMs);
        animation.setFillAfter(fillAfter);
        view.startAnimation(animation);
    }
}
