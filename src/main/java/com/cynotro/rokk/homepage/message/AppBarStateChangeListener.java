/*
 * Maps app bar scroll offsets to one of three states and calls onStateChanged only when the state
 * differs from the stored one. Between fully expanded and the collapse threshold, it also reports
 * a scroll fraction on every offset.
 */
package com.cynotro.rokk.homepage.message;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset in the middle band reports only the fraction, with no
     * state change.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxOffset = Math.abs(verticalOffset);

        // counted as collapsed once a third of the total scroll range is scrolled
        int maxDuration = appBarLayout.getTotalScrollRange() / 3;
        float scrollPercent = maxOffset / (float) maxDuration;

        if (maxOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (maxOffset >= maxDuration) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }

            onOffsetPercentChanged(appBarLayout, scrollPercent);
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public abstract void onOffsetPercentChanged(AppBarLayout appBarLayout, float percent);

}
