/*
 * Wraps a string in a SpannableString and applies one style (bold, text color or background color)
 * to the first occurrence of a target substring. When the target is absent, the text comes back
 * unstyled.
 */
package com.cynotro.common.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanUtil {

	// 加粗特定字段
	public static SpannableString boldSpan(String fullText, String boldText) {
		// Only the first match is styled; for example, "a-b-b" with "b" gives offset 2 and styles
		// [2, 3). An empty target gives offset 0 and a zero-length span.
		int offset = fullText.indexOf(boldText);
		SpannableString generalText = new SpannableString(fullText);
		if (offset >= 0) {
			StyleSpan bss;
			bss = new StyleSpan(Typeface.BOLD);
			// EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the span unstyled.
			generalText.setSpan(bss, offset, offset + boldText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return generalText;
	}

	// 应用文字颜色到特定字段
	public static SpannableString applyTextColor(String fullText, String targetText, int color) {
		int offset = fullText.indexOf(targetText);
		SpannableString generalText = new SpannableString(fullText);
		if (offset >= 0) {
			ForegroundColorSpan fcs;
			fcs = new ForegroundColorSpan(color);
			generalText.setSpan(fcs, offset, offset + targetText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return generalText;
	}

	// 应用文字背景颜色到特定字段
	public static SpannableString applyBackgroundColor(String fullText, String targetText, int color) {
		int offset = fullText.indexOf(targetText);
		SpannableString generalText = new SpannableString(fullText);
		if (offset >= 0) {
			BackgroundColorSpan bcs;
			bcs = new BackgroundColorSpan(color);
			generalText.setSpan(bcs, offset, offset + targetText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return generalText;
	}
}
