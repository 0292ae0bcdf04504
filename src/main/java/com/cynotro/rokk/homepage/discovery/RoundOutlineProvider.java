package com.cynotro.rokk.homepage.discovery;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a view with round corners of the given radius in pixels, for clipToOutline.
 */
public class RoundOutlineProvider extends ViewOutlineProvider {

    private final float radius;

    public RoundOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
