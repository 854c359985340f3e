/*
 * An event of a binary sensor: whatever the sensor type, the resulting state reads breached when the
 * new value is above 0 and safe otherwise. describeChanged shows that word in bold.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;

import com.ralmefen.backend.AppResources;

public class SensorEvent extends BaseEvent {

    @Override
    public String describe(Activity activity, String separator) {
        return activity.getResources().getString(getSecondaryRoundedValue() > 0 ? AppResources.StringRes.breached : AppResources.StringRes.safe);
    }

    @Override
    public Spanned describeChanged(Activity activity, int level) {
        return Html.fromHtml("<b>" + describe(activity, "") + "</b>");
    }
}
