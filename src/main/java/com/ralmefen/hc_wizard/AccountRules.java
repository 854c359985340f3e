/*
 * The rules account data must meet, for the Ralmefen ID and for the Home Center's own account: an
 * e-mail address of the usual form, and a password of at least 8 characters with a capital
 * letter, a small letter and a digit.
 */
package com.ralmefen.hc_wizard;

import java.util.regex.Pattern;

public final class AccountRules {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private AccountRules() {
    }

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isPasswordValid(String password) {
        if (password == null || password.length() < 8) {
            return false;
        }
        boolean upper = false;
        boolean lower = false;
        boolean digit = false;
        for (char c : password.toCharArray()) {
            upper |= Character.isUpperCase(c);
            lower |= Character.isLowerCase(c);
            digit |= Character.isDigit(c);
        }
        return upper && lower && digit;
    }
}
