/*
 * Shows the unlock code being entered for a key fob: a row of the key fob's button symbols, one
 * per press. addDigit appends a symbol up to MAX_LENGTH, removeLastDigit takes the last one back
 * and getCode returns the sequence in the order pressed.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class KeyFobCodeEnterView extends TextView {
    public static final int MAX_LENGTH = 5;

    /**
     * The key fob's six buttons; the value is the button number the HC's unlock sequence uses.
     */
    public enum Digit {
        CIRCLE(1, "\u25CB"),
        CROSS(2, "\u2715"),
        SQUARE(3, "\u25A1"),
        MINUS(4, "\u2212"),
        PLUS(5, "+"),
        TRIANGLE(6, "\u25B3");

        private final int value;
        private final String symbol;

        Digit(int value, String symbol) {
            this.value = value;
            this.symbol = symbol;
        }

        public int getValue() {
            return value;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    private final List<Digit> code = new ArrayList<>();

    public KeyFobCodeEnterView(Context context) {
        super(context);
    }

    public KeyFobCodeEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false, leaving the code as it is, once MAX_LENGTH symbols are in.
     */
    public boolean addDigit(Digit digit) {
        if (code.size() >= MAX_LENGTH) return false;
        code.add(digit);
        showCode();
        return true;
    }

    public void removeLastDigit() {
        if (!code.isEmpty()) {
            code.remove(code.size() - 1);
            showCode();
        }
    }

    public void clear() {
        code.clear();
        showCode();
    }

    public List<Digit> getCode() {
        return new ArrayList<>(code);
    }

    private void showCode() {
        StringBuilder text = new StringBuilder();
        for (Digit digit : code) {
            if (text.length() > 0) text.append(' ');
            text.append(digit.getSymbol());
        }
        setText(text);
    }
}
