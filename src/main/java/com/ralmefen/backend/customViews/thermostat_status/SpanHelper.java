/*
 * Sets a symbol character of a label apart from the text after it: the range is drawn bold in the
 * monospace family.
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

public class SpanHelper {

    public static void applyFontSpan(int start, int end, SpannableStringBuilder builder) {
        builder.setSpan(new TypefaceSpan("monospace"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
