/*
 * Checks text against one precompiled email pattern after trimming surrounding whitespace.
 */
package com.cynotro.common.util;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class ValidateUtil {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** local@domain.tld, with no spaces. */
    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
