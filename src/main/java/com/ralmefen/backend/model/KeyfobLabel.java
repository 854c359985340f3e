/*
 * Turns a key fob event into display text: the keyId in the JSON data object picks a one-letter
 * symbol, and keyAttribute picks localized action text, joined by a space. describeChanged draws
 * that first letter with the bundled Keyfob symbols font and bolds the rest. The label argument to
 * describe is ignored. Unreadable data falls back to keyId 0 and no action, which yields a single
 * space.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.CallbackContracts.StringProvider;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.CustomTypefaceSpan;

import org.json.JSONObject;

public class KeyfobLabel extends BaseEvent {
    @Override
    public Spanned describeChanged(Activity activity, int growRoomId) {
        CharSequence t = describe(activity, "");
        // Loaded from assets on every call.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Keyfob-symbols-Regular.otf");
        SpannableStringBuilder resultText = new SpannableStringBuilder(t);
        resultText.setSpan(new CustomTypefaceSpan("", typeface), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The bold range starts at index 1, so it includes the separating space.
        resultText.setSpan(new StyleSpan(Typeface.BOLD), 1, t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // set the bold part.
        return resultText;
    }

    @Override
    public String getDescription(Activity activity) {
        return "";
    }

    @Override
    public String describe(Activity activity, String label) {
        // Strings come from the application instance, not from the passed activity.
        return describeKeyPress(BaseApplication.getInstance());
    }

    private String describeKeyPress(StringProvider app) {
        String action = "";
        int keyId = 0;
        try {
            JSONObject data = getJson().getJSONObject("data");
            keyId = data.getInt("keyId");
            action = data.getString("keyAttribute");
        } catch (Exception e) {
            // Values read before the failure are kept: a valid keyId with a missing keyAttribute
            // still shows its symbol, with empty action text.
            BaseApplication.logException(e);
        }
        return formatKeyAction(keyId, action, app);
    }

    private String formatKeyAction(int keyId, String action, StringProvider app) {
        return getKeyIdSymbol(keyId) + " " + getActionText(app, action);
    }

    /**
     * For example, Pressed2 yields the pressed text, then 2, then the times text; unknown
     * attributes give an empty string.
     */
    private String getActionText(StringProvider r, String action) {
        switch (action) {
            case "Pressed":
                return r.getString(AppResources.StringRes.button_pressed);
            case "Pressed2":
                return getPressedCountText(r, 2);
            case "Pressed3":
                return getPressedCountText(r, 3);
            case "HeldDown":
                return r.getString(AppResources.StringRes.button_held);
            case "Released":
                return r.getString(AppResources.StringRes.button_released);
            default:
                return "";
        }
    }

    private String getPressedCountText(StringProvider app, int count) {
        return app.getString(AppResources.StringRes.button_pressed) + " " + count + " " + app.getString(AppResources.StringRes.times);
    }

    @Override
    public Object clone() {
        try {
            KeyfobLabel clone = (KeyfobLabel) super.clone();
            // The copy's label is reset; null is returned if cloning fails.
            clone.label = "";
            return clone;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ids 1 to 6 map to letters drawn by the symbol font; any other id gives an empty symbol.
     */
    private String getKeyIdSymbol(int keyId) {
        switch (keyId) {
            case 1:
                return "s";
            case 2:
                return "c";
            case 3:
                return "x";
            case 4:
                return "t";
            case 5:
                return "m";
            case 6:
                return "p";
            default:
                return "";
        }
    }
}
