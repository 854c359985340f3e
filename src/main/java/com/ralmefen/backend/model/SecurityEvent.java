/*
 * Describes a security state change as one localized word, secured or unsecured, by passing the
 * inherited rounded secondary value to DoorLockEvent.getSecurityText. describe, getDescription and
 * describeChanged all return that same text, and describeChanged only adds a bold span over the
 * whole string.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.app.BaseApplication;

public class SecurityEvent extends BaseEvent {


    @Override
    public String describe(Activity activity, String separator) {
        return getSecurityText(BaseApplication.getInstance());
    }

    private String getSecurityText(CallbackContracts.StringProvider resources) {
        // Any secondary value above zero, for example 1 or 255, reads as secured, while zero, a
        // negative value or a missing value, which rounds to 0, reads as unsecured.
        return DoorLockEvent.getSecurityText(getSecondaryRoundedValue(), resources);
    }

    @Override public String getDescription(Activity activity) {
        return getSecurityText(BaseApplication.getInstance());
    }

    @Override
    public Spanned describeChanged(Activity activity, int level) {
        String text = getSecurityText(BaseApplication.getInstance());
        SpannableStringBuilder html = new SpannableStringBuilder(text);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        html.setSpan(bold, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return html;
    }

    @Override
    public Object clone() {
        try {
            final SecurityEvent result = (SecurityEvent) super.clone();
            // The copy starts with an empty label, and if super.clone throws, null is returned
            // instead of a copy.
            result.label = "";
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
