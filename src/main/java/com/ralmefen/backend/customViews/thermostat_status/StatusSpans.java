/*
 * Puts the "show more" arrow icon over placeholder characters of a status text.
 */
package com.ralmefen.backend.customViews.thermostat_status;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;

public class StatusSpans {

    /**
     * Replaces the count characters from start with the icon.
     */
    public static void applyIconSpan(int start, int count, SpannableStringBuilder builder) {
        Drawable icon = BaseApplication.getContext().getResources().getDrawable(R.drawable.thermostat_show_more);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        builder.setSpan(new ImageSpan(icon), start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
