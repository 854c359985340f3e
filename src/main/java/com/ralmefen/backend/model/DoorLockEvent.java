/*
 * Describes door-lock events from the "data" object in the event's JSON: who or what operated the
 * lock, and whether it ended up locked. The secondary value comes from data.status, not from the
 * stored secondaryValue, so every inherited helper that reads getSecondaryRoundedValue sees 255
 * for a lock and 0 otherwise. describe and getDescription give only the actor, and describeChanged
 * joins the secured or unsecured word with an actor phrase and makes it all bold.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.app.BaseApplication;

import org.json.JSONObject;

public class DoorLockEvent extends BaseEvent {

    @Override
    public String describe(Activity activity, String separator) {
        return getDoorLockName(BaseApplication.getInstance());
    }

    private String getDoorLockName(CallbackContracts.StringProvider resources) {
        try {
            final JSONObject data = getJson().getJSONObject("data");
            final String type = data.getString("type");
            final String name = data.optString("name");

            // optString returns the text "null" when the JSON holds an explicit null, and an
            // empty string for a missing key; both are treated as no name.
            if (name != null && !name.isEmpty() && !"null".equals(name)) {
                return name;
            } else if (type.equals("Keypad")) {
                return resources.getString(AppResources.StringRes.event_panel_doorlock_keypad);
            } else {
                return resources.getString(AppResources.StringRes.event_panel_doorlock_manual);
            }
        } catch (Exception ex) {
            BaseApplication.logException(ex);
        }
        // Reached only when the lookup throws, for example when there is no "data" object or no
        // "type" key.
        return "Error";
    }

    @Override public String getDescription(Activity activity) {
        return getDoorLockName(BaseApplication.getInstance());
    }

    @Override public Spanned describeChanged(Activity activity, int level) {
        String securityText = getSecurityText(getSecondaryRoundedValue(), BaseApplication.getInstance());
        // This stays empty if the JSON lookup below throws, so the result is then an empty bold
        // span and not a partial sentence. For example, status "Lock" with no name and type
        // "Keypad" gives the secured word, a space and the keypad phrase.
        String text = "";
        try {
            final JSONObject data = getJson().getJSONObject("data");
            final String type = data.getString("type");
            final String name = data.optString("name");

            if (name != null && !name.isEmpty() && !"null".equals(name)) {
                text = securityText + " " + activity.getString(AppResources.StringRes.doorlock_by) + " " + name;
            } else if (type.equals("Keypad")) {
                text = securityText + " " + activity.getString(AppResources.StringRes.doorlock_through_keypad);
            } else {
                text = securityText + " " + activity.getString(AppResources.StringRes.doorlock_manually);
            }
        } catch (Exception ex) {
            BaseApplication.logException(ex);
        }
        SpannableStringBuilder html = new SpannableStringBuilder(text);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        html.setSpan(bold, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return html;
    }

    /**
     * SecurityEvent also uses this method, and only a strictly positive value means secured.
     */
    public static String getSecurityText(int value, CallbackContracts.StringProvider resources) {
        if (value > 0) {
            return resources.getString(AppResources.StringRes.doorlock_secured);
        } else {
            return resources.getString(AppResources.StringRes.doorlock_unsecured);
        }
    }

    @Override
    public int getSecondaryRoundedValue() {
        try {
            String status = getJson().getJSONObject("data").getString("status");
            // Only the exact, case-sensitive status "Lock" counts as locked and maps to 255. Any
            // other status gives 0, and so does a missing field, after the exception is logged.
            return "Lock".equals(status) ? 255 : 0;
        } catch (Exception ex) {
            BaseApplication.logException(ex);
        }
        return 0;
    }

    @Override
    public Object clone() {
        try {
            final DoorLockEvent result = (DoorLockEvent)super.clone();
            result.label = "";
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
