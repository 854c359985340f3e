/*
 * Base model for a timestamped event about a device or scene, holding a raw primary and secondary
 * value plus the source JSON, and rendering them as plain, status or HTML text. describe chooses
 * its wording from deviceType, and getDescription and describeChanged build on it; subclasses
 * override these or getSecondaryRoundedValue to change the text. Device names and thermostat
 * setpoints are read from the shared HomeCenterState plugin map by deviceId, so that map must hold
 * the device when text is built. clone makes a shallow copy with the label cleared.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.Describable;
import com.ralmefen.backend.customViews.thermostat_status.ThermostatStatusText;
import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.model.thermostat.RalmefenThermostat;

import org.json.JSONObject;

public class BaseEvent implements Describable.Labeled, Cloneable {

    /**
     * The timestamp is in seconds, as DateFormatter.fromSeconds expects.
     */
    public long timestamp;
    public int deviceId;
    public String sourceName;
    public String deviceType;
    public String label = "";
    public String property;
    /**
     * describe prints value before the separator and secondaryValue after it, and describeChanged
     * renders that separator as "To", so secondaryValue is the resulting state; the status checks
     * use only secondaryValue.
     */
    private Double value;
    private Double secondaryValue;
    public EventType type;
    public int priority;
    public String extra;
    public JSONObject json;
    public CustomIcon icon;

    public enum EventType {
        SCENE,
        DEVICE,
        EMPTY,
        DAY
    }

    public BaseEvent() {
    }

    public BaseEvent(EventType type) {
        this();
        this.type = type;
    }

    @Override
    public String getTitle() {
        // Device rows show the time with seconds and day rows a short date, while scene and empty
        // rows have an empty title.
        DateFormatter dateFormatter = DateFormatter.fromSeconds(timestamp);
        switch (type) {
            case DEVICE:
                return dateFormatter.getTimeWithSeconds();
            case DAY:
                return dateFormatter.getShortDate();
            case EMPTY:
            case SCENE:
            default:
                return "";
        }
    }

    public String getDescription(Activity activity) {
        return describe(activity, " > ");
    }

    public String describe(Activity activity, String separator) {
        // The first matching branch wins. The exact type checked here must come before the
        // thermostat test, which matches Device.BASIC_THERMOSTAT and any type containing
        // "thermostat"; the dimmer, door and motion, switch and inverted checks follow.
        if (deviceType.equals("com.ralmefen.FGT001")) {
            // The plugin found by deviceId is cast to RalmefenThermostat to read its current
            // setpoint.
            RalmefenThermostat device = (RalmefenThermostat) HomeCenterState.getInstance().getPluginsById().get(deviceId);
            ThermostatStatusText thermostatStatusText = new ThermostatStatusText(
                    property,
                    device.getSetpointLevel(),
                    separator, getValue(),
                    getSecondaryValue()
            );
            return thermostatStatusText.withResources(activity.getResources()).toText();
        } else if (deviceType.equals(Device.BASIC_THERMOSTAT) || deviceType.contains("thermostat")) {
            return ValueFormatter.format(getValue()) + separator + ValueFormatter.format(getSecondaryValue());
        } else if (deviceType.equals(Device.DIMMABLE_LIGHT)) {
            // For example, value 30.4, secondary value 74.6 and separator " > " give "30% > 75%".
            return getRoundedValue() + "%" + separator + getSecondaryRoundedValue() + "%";
        } else if (deviceType.equals(Device.DOOR_SENSOR) ||
                deviceType.equals(Device.MOTION_SENSOR)
                ) {
            // Door and motion sensors show only the resulting state, and any positive secondary
            // value means breached.
            if (getSecondaryRoundedValue() > 0)
                return activity.getResources().getString(AppResources.StringRes.breached);
            else
                return activity.getResources().getString(AppResources.StringRes.safe);
        } else if (deviceType.contains("switch")) {
            if (getSecondaryRoundedValue() > 0) {
                return "on";
            } else {
                return "off";
            }
        } else if (Device.isInverted(deviceType)) {
            if (getSecondaryRoundedValue() > 0) {
                return "OFF -> ON";
            } else {
                return "ON -> OFF";
            }
        } else {
            // In the fallback, Math.round rounds halves toward positive infinity, so 2.5 and -2.5
            // with " > " give "3 > -2".
            return getRoundedValue() + separator + getSecondaryRoundedValue();
        }
    }

    public Double getValue() {
        return value;
    }

    public Double getSecondaryValue() {
        return secondaryValue;
    }

    public int getRoundedValue() {
        return (int) Math.round(value);
    }

    public int getSecondaryRoundedValue() {
        // A missing secondary value counts as 0, so every "positive means on" check reads it as
        // off or safe.
        return secondaryValue == null ? 0 : (int) Math.round(secondaryValue);
    }

    public void setSecondaryValue(Double secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Spanned describeChanged(Activity activity, int level) {
        // At level 4 and above, the localized "changed state" text appears in grey; below that,
        // the grey font tag is empty.
        String prefix = "<font color=\"#616161\">" + (level >= 4 ? activity.getResources().getString(AppResources.StringRes.changed_state) : "") + "</font>";
        // This separator closes the bold tag, inserts a grey "To" and reopens bold, so each value
        // comes out bold; a dimmer gives "<b>30%</b><font ...> To </font><b>75%</b>" before
        // Html.fromHtml parses it.
        String fullDescription = prefix + " <b>" + describe(activity, "</b><font color=\"#616161\"> To </font><b>") + "</b>";
        return Html.fromHtml(fullDescription);
    }


    public Spanned describeHtml(int level) {
        DateFormatter dateFormatter = DateFormatter.fromSeconds(timestamp);
        String timeText = "<b>" + dateFormatter.getTimeWithSeconds() + "</b>";
        String fullDescription = "";
        fullDescription += timeText;

        // At level 3 and above, the full date is added in grey after two spaces.
        if (level >= 3) {
            String dateText = "<font color=\"#616161\">" + dateFormatter.getDateString() + "</font>";
            fullDescription += "  " + dateText;
        }
        return Html.fromHtml(fullDescription);
    }

    @Override
    public String getStatusText(App2 context) {
        Resources resources = context.getResources();
        String status = "";
        switch (type) {
            case SCENE:
                break;
            case DEVICE:
                status = getDeviceName() + ": ";
                // Only a rounded secondary value of exactly 1 counts as breached or armed here,
                // and any other value, such as 255, takes the safe or disarmed branch. Properties
                // other than these three leave only the device name and colon.
                switch (property) {
                    case "value":
                        if (getSecondaryRoundedValue() == 1)
                            status += resources.getText(AppResources.StringRes.breached);
                        else
                            status += resources.getText(AppResources.StringRes.safe);
                        break;
                    case "ralmefenAlarm":
                        if (getSecondaryRoundedValue() == 1)
                            status += resources.getText(AppResources.StringRes.settings_alarm_title) + " " + resources.getText(AppResources.StringRes.breached);
                        else
                            status += resources.getText(AppResources.StringRes.settings_alarm_title) + " " + resources.getText(AppResources.StringRes.safe);
                        break;
                    case "armed":
                        // The application object must implement CallbackContracts.StringProvider,
                        // or this cast throws.
                        status += getArmedText((CallbackContracts.StringProvider) context.getApplication());
                        break;
                }
                break;
            case EMPTY:
                break;
            case DAY:
                break;
        }
        return status;
    }

    protected String getDeviceName() {
        // If no plugin with this deviceId is registered, the name is an empty string.
        Device device = HomeCenterState.getInstance().getPluginsById().get(deviceId);
        return device != null ? device.getName() : "";
    }

    protected String getArmedText(CallbackContracts.StringProvider context) {
        return getSecondaryRoundedValue() == 1
                ? context.getString(AppResources.StringRes.armed)
                : context.getString(AppResources.StringRes.disarmed);
    }

    @Override
    public Object clone() {
        try {
            final BaseEvent result = (BaseEvent) super.clone();
            // The copy starts with an empty label, and if super.clone throws, null is returned.
            result.label = "";
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "" + deviceId + " " + sourceName + " " + deviceType + " " + getJsonText();
    }

    private String getJsonText() {
        // If no JSON is set, toString prints a placeholder instead of failing.
        if (getJson() == null) {
            return "event is null";
        }
        return json.toString();
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public CustomIcon getIcon() {
        return icon;
    }
}
