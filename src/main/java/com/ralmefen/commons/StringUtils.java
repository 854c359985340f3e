/*
 * Small text checks shared by the screens.
 */
package com.ralmefen.commons;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Whether a serial number or name denotes a third-generation Home Center ("HC3..."), which
     * this app cannot connect to. Case and surrounding blanks are ignored; null is no HC3.
     */
    public static boolean looksLikeHc3(CharSequence text) {
        return text != null && text.toString().trim().toUpperCase(Locale.ENGLISH).startsWith("HC3");
    }
}
