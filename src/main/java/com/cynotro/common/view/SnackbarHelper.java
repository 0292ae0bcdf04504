/*
 * Shows short colored snackbars. The success and error helpers resolve a string resource if needed
 * and pass a fixed background color with white text to showSnackbar, which builds, restyles and
 * shows the bar.
 */
package com.cynotro.common.view;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cynotro.common.R;
import com.cynotro.common.util.ResourceUtil;

public class SnackbarHelper {

    public static void showSuccess(View view, @StringRes int resId) {
        showSuccess(view, ResourceUtil.getString(resId));
    }

    public static void showSuccess(View view, CharSequence text) {
        showSnackbar(view, text, null, Color.parseColor("#7dbb5b"), Color.WHITE);
    }

    public static void showSnackbar(View view, CharSequence text, CharSequence actionText, @ColorInt int backgroundColor, @ColorInt int textColor) {
        // The LENGTH_SHORT passed to make is replaced by setDuration, so every bar stays 2.5
        // seconds.
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
                .setDuration(2500);
        // An action button appears only for non-empty actionText; both null and "" skip it.
        if (!TextUtils.isEmpty(actionText)) {
            snackbar.setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(backgroundColor);
        // The message TextView is found by the design library's snackbar_text id and restyled to
        // 14sp in the given color.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        snackbar.show();
    }

    public static void showError(View view, @StringRes int resId) {
        showError(view, ResourceUtil.getString(resId));
    }

    public static void showError(View view, CharSequence text) {
        showSnackbar(view, text, null, Color.parseColor("#fc6c6c"), Color.WHITE);
    }
}
