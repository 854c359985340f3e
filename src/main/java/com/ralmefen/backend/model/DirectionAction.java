/*
 * Describes a directional or gesture event from its rule JSON. The numeric data.keyId is mapped to
 * a localized label: codes 1 to 6 name a direction or rotation, and codes 7 to 12 name sequences 1
 * to 6. describeChanged shows the same text in bold.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.app.BaseApplication;

import org.json.JSONException;

public class DirectionAction extends BaseEvent {

    @Override
    public Spanned describeChanged(Activity activity, int color) {
        return Html.fromHtml("<b>" + describe(activity, "") + "</b>");
    }

    /**
     * The activity and separator are unused; strings come from the application instance.
     */
    @Override
    public String describe(Activity activity, String lineSeparator) {
        return formatDirection(BaseApplication.getInstance());
    }

    /**
     * The key is read fresh on each call; if the JSON lacks data.keyId the exception is logged and
     * key stays 0, which falls to the empty default.
     */
    private String formatDirection(CallbackContracts.StringProvider stringProvider) {
        int key = 0;
        try {
            key = getJson().getJSONObject("data").getInt("keyId");
        } catch (JSONException e) {
            BaseApplication.logException(e);
        }
        switch (key) {
            case 1:
                return stringProvider.getString(AppResources.StringRes.up);
            case 2:
                return stringProvider.getString(AppResources.StringRes.down);
            case 3:
                return stringProvider.getString(AppResources.StringRes.left);
            case 4:
                return stringProvider.getString(AppResources.StringRes.right);
            case 5:
                return stringProvider.getString(AppResources.StringRes.circular_clockwise);
            case 6:
                return stringProvider.getString(AppResources.StringRes.circular_counterclockwise);
            // Sequence numbers run six below the key: key 7 is sequence 1, and key 9 gives the
            // sequence text followed by " 3".
            case 7:
                return sequenceLabel(stringProvider, 1);
            case 8:
                return sequenceLabel(stringProvider, 2);
            case 9:
                return sequenceLabel(stringProvider, 3);
            case 10:
                return sequenceLabel(stringProvider, 4);
            case 11:
                return sequenceLabel(stringProvider, 5);
            case 12:
                return sequenceLabel(stringProvider, 6);
            default:
                return "";
        }
    }

    private String sequenceLabel(CallbackContracts.StringProvider stringProvider, int number) {
        return stringProvider.getString(AppResources.StringRes.sequence) + " " + number;
    }

    /**
     * The copy has an empty label; any failure in cloning returns null instead of throwing.
     */
    public Object clone() {
        try {
            DirectionAction clone = (DirectionAction) super.clone();
            clone.label = "";
            return clone;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getDescription(Activity activity) {
        return "";
    }


}
