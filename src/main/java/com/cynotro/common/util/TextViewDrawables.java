package com.cynotro.common.util;

import android.widget.TextView;

/**
 * Compound drawables of a TextView by resource id, where -1 (or 0) means none on that side.
 */
public class TextViewDrawables {

    /** left (start), top, right (end), bottom; through ViewUtil.setCompoundDrawables. */
    public static void setCompoundDrawableRes(TextView textView, int left, int top, int right, int bottom) {
        ViewUtil.setCompoundDrawables(textView, none(left), none(top), none(right), none(bottom));
    }

    public static void setLeftDrawable(TextView textView, int resId) {
        setCompoundDrawableRes(textView, resId, -1, -1, -1);
    }

    public static void setTopDrawable(TextView textView, int resId) {
        setCompoundDrawableRes(textView, -1, resId, -1, -1);
    }

    private static int none(int resId) {
        return resId < 0 ? 0 : resId;
    }
}
