/*
 * Converts full-width ASCII forms and the ideographic space to plain ASCII, and tests text for CJK
 * ideographs; both accept null and work one UTF-16 char at a time.
 */
package com.cynotro.common.util;

/**
 * Full-width / half-width text helpers.
 */
public class TextWidthUtils {

    /** Full-width ASCII forms (U+FF01..U+FF5E) and the ideographic space become their ASCII characters. */
    public static String toHalfWidth(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // The full-width block is ASCII moved up by 0xFEE0: U+FF21 minus 0xFEE0 is 0x41,
                // 'A', and U+FF5E gives 0x7E, '~'.
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** The text holds a CJK ideograph. */
    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Each char is checked alone, so only the three listed blocks count, all of which are
            // in the Basic Multilingual Plane.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }
}
