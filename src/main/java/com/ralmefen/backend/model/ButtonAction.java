/*
 * Turns a button-press event into display text. setJson reads data.keyId and data.keyAttribute
 * from the rule JSON and also stores keyId as the event's secondary value. describe then renders
 * the key number followed by a localized label for the kind of press.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonAction extends BaseEvent {

    private int keyId;
    private String keyAttribute;

    /**
     * Ignores the color and wraps the plain description without any styling spans.
     */
    @Override
    public Spanned describeChanged(Activity activity, int color) {
        SpannableStringBuilder changed = new SpannableStringBuilder(describe(activity, ""));
        return changed;
    }

    /**
     * The activity and separator are unused; strings come from the application instance.
     */
    @Override
    public String describe(Activity activity, String lineSeparator) {
        return formatKeyPress(BaseApplication.getInstance());
    }

    /**
     * For example keyId 3 with "Pressed2" yields " '3' " followed by the pressed text, " 2 " and
     * the times text.
     */
    private String formatKeyPress(CallbackContracts.StringProvider stringProvider) {
        return " '" + keyId + "' " + pressedLabel(stringProvider, keyAttribute);
    }

    /**
     * Unknown attributes produce an empty label. Switching on a null String throws
     * NullPointerException, so this needs setJson to have run first.
     */
    private String pressedLabel(CallbackContracts.StringProvider sp, String attribute) {
        switch (attribute) {
            case "Pressed":
                return sp.getString(AppResources.StringRes.button_pressed);
            case "Pressed2":
                return pressedCount(sp, 2);
            case "Pressed3":
                return pressedCount(sp, 3);
            case "Pressed4":
                return pressedCount(sp, 4);
            case "Pressed5":
                return pressedCount(sp, 5);
            case "HeldDown":
                return sp.getString(AppResources.StringRes.button_held);
            case "Released":
                return sp.getString(AppResources.StringRes.button_released);
            default:
                return "";
        }
    }

    private String pressedCount(CallbackContracts.StringProvider sp, int times) {
        return sp.getString(AppResources.StringRes.button_pressed) + " " + times + " " + sp.getString(AppResources.StringRes.times);
    }

    /**
     * The copy has an empty label; any failure in cloning returns null instead of throwing.
     */
    public Object clone() {
        try {
            ButtonAction clone = (ButtonAction) super.clone();
            clone.label = "";
            return clone;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The rule is stored before parsing. If keyAttribute is missing, keyId has already been
     * updated but the secondary value has not, and the error is only printed.
     */
    @Override
    public void setJson(JSONObject rule) {
        json = rule;
        try {
            JSONObject props = getJson().getJSONObject("data");
            keyId = props.getInt("keyId");
            keyAttribute = props.getString("keyAttribute");
            setSecondaryValue((double) keyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonText() {
        return keyAttribute;
    }

    @Override
    public String getDescription(Activity activity) {
        return "";
    }
}
