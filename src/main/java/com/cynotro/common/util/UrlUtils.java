package com.cynotro.common.util;

import com.cynotro.common.debug.Logger;

import java.net.URLEncoder;

/**
 * URL text helpers.
 */
public class UrlUtils {

    /** UTF-8 form encoding; null stays null. */
    public static String urlEncode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            Logger.logException(e);
            return text;
        }
    }
}
