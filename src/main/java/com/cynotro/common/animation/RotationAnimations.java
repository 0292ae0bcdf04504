package com.cynotro.common.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Steady rotation of a view about its centre.
 */
public class RotationAnimations {

    /**
     * One full turn every durationMs, clockwise or not, repeated forever when repeat is set.
     */
    public static void startRotation(View view, boolean clockwise, long durationMs, boolean repeat) {
        if (view == null) {
            return;
        }
        RotateAnimation rotation = new RotateAnimation(0f, clockwise ? 360f : -360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(durationMs);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(repeat ? Animation.INFINITE : 0);
        rotation.setRepeatMode(Animation.RESTART);
        view.startAnimation(rotation);
    }

    public static void stopRotation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
