package com.cynotro.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout margin helpers; views without margin layout params are left as they are.
 */
public class ViewUtil2 {

    public static void setBottomMargin(View view, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottom;
            view.setLayoutParams(params);
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }
}
