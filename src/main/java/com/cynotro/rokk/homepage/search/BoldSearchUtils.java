/*
 * Builds spannable text in which every occurrence of a search keyword is drawn in fake bold, for
 * showing search matches.
 */
package com.cynotro.rokk.homepage.search;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;

/**
 * 设置搜索后高亮
 */

public class BoldSearchUtils {

    /**
     * Cuts the text after each match and bolds the match inside that head, so matches never
     * overlap: for "abcab" and "ab" the heads are "ab" (span 0 to 2) and "cab" (span 1 to 3), then
     * the empty rest is appended. Matching is case-sensitive, an empty or null keyword returns the
     * text unstyled, and text must be non-null when keyword isn't empty.
     */
    public static SpannableStringBuilder highlightKeyword(String text, String keyword) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(keyword)) {
            while (text.contains(keyword)) {
                int keywordIndex = text.indexOf(keyword);
                String matchedStringHead = text.substring(0, keywordIndex + keyword.length());
                sb.append(boldFirstMatch(matchedStringHead, keyword));
                text = text.substring(keywordIndex + keyword.length());
            }
        }
        sb.append(text);
        return sb;
    }

    /**
     * The head was cut right after the first match in the text, so indexOf here finds that same
     * match.
     */
    private static SpannableStringBuilder boldFirstMatch(String unBolded, String keyword) {
        int keywordIndex = unBolded.indexOf(keyword);
        SpannableStringBuilder sb = new SpannableStringBuilder(unBolded);
        sb.setSpan(new SearchStyleSpan(Typeface.NORMAL),
                keywordIndex,
                keywordIndex + keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Passes Typeface.NORMAL to StyleSpan and turns on fake bold for both measuring and drawing,
     * so the width laid out matches the bold glyphs drawn.
     */
    public static class SearchStyleSpan extends StyleSpan {
        public SearchStyleSpan(int style) {
            super(style);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setFakeBoldText(true);
            super.updateDrawState(ds);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setFakeBoldText(true);
            super.updateMeasureState(paint);
        }
    }
}
