/*
 * Static checks for a null-or-empty string and for a string that parses as a double.
 */
package com.ralmefen.backend.imagecache;

public class TextUtils2 {
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isNumeric(String str) {
        try {
            // Accepts forms such as "1e3", "NaN" and padding whitespace; a null argument throws
            // NullPointerException, which is not caught.
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
