package com.cynotro.common.util;

import android.view.View;

/**
 * Where views sit on screen.
 */
public class ViewPositionUtil {

    /** Y of the view's top edge on screen, in pixels. */
    public static int getScreenTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
