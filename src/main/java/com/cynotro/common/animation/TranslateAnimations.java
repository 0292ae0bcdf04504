/*
 * Each of the four public methods passes slide a start and end offset, as fractions of the view's
 * height, plus a show flag; slide builds the animation and sets the view's visibility at its start
 * and end.
 */
package com.cynotro.common.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view in or out by its own height. A view slid out ends GONE; one slid in is made
 * VISIBLE first.
 */
public class TranslateAnimations {

    public static void slideOutToBottom(View view, long durationMs) {
        // From 0 to 1 moves the view down by one full height, so it ends just below where it sat.
        slide(view, 0f, 1f, durationMs, false);
    }

    public static void slideInFromBottom(View view, long durationMs) {
        slide(view, 1f, 0f, durationMs, true);
    }

    public static void slideOutToTop(View view, long durationMs) {
        // Negative fractions move upward: -1 is one full height above the resting place.
        slide(view, 0f, -1f, durationMs, false);
    }

    public static void slideInFromTop(View view, long durationMs) {
        slide(view, -1f, 0f, durationMs, true);
    }

    /** fromY/toY are fractions of the view's own height. */
    private static void slide(final View view, float fromY, float toY, long durationMs, final boolean show) {
        if (view == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMs);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the last frame, so a hiding view stays visible while it
                // moves out.
                if (!show) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Also set before startAnimation, not only in onAnimationStart: a GONE view is not drawn,
        // and a view animation advances only as the view draws.
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
    }
}
