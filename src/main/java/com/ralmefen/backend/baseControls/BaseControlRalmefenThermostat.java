/*
 * A thermostat control for `RalmefenThermostat` devices that adds a hold label, a target label and a
 * status view. These show whether the device is following its schedule, is in a timed manual
 * override, is on hold or is in vacation mode. `update` runs the inherited update, then refreshes
 * the name, time, target and icon, and then the status view. `setTimeText` is redirected to the
 * hold label, so the inherited `setManualTime` shows remaining time there.
 */
package com.ralmefen.backend.baseControls;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.R;
import com.ralmefen.backend.customViews.thermostat_status.DoubleStatus;
import com.ralmefen.backend.customViews.thermostat_status.RalmefenThermostatStatus;
import com.ralmefen.backend.customViews.thermostat_status.ScheduleStatus;
import com.ralmefen.backend.customViews.thermostat_status.SimpleStatus;
import com.ralmefen.backend.customViews.thermostat_status.StatusSpans;
import com.ralmefen.backend.customViews.thermostat_status.ThermostatStatus;
import com.ralmefen.backend.customViews.thermostat_status.TimedStatus;
import com.ralmefen.backend.helpers.PMath;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.model.thermostat.RalmefenThermostat;
import com.ralmefen.logging.Logger;

public abstract class BaseControlRalmefenThermostat extends BaseControlThermostat implements ChangeNotifier.ChangeListener {

    protected TextView holdText;
    protected TextView targetText;
    protected RalmefenThermostatStatus statusView;
    protected RalmefenThermostat ralmefenDevice;
    protected TextView spannedText;

    public BaseControlRalmefenThermostat(App2 activity, RalmefenThermostat device) {
        super(activity, device);
        // Keeps a `RalmefenThermostat`-typed reference to the same `device`, so the Ralmefen-only
        // getters need no repeated casts.
        this.ralmefenDevice = (RalmefenThermostat) this.device;
    }

    @Override
    protected int getTemperaturePosition() {
        return ralmefenDevice.getTemperaturePosition();
    }

    @Override
    protected int getTimePosition() {
        return ralmefenDevice.getTimePosition();
    }

    @Override
    protected void setTimeText(String text) {
        // Only the hold label is written. The inherited time label and time button are not updated
        // by `setManualTime` in this class.
        if (holdText != null) holdText.setText(text);
    }

    @Override
    public void update() {
        super.update();
        refreshView();
        updateStatus();
    }

    protected void refreshView() {
        Logger.debug("update: " + ralmefenDevice);
        nameText.setText(device.getName());
        updateTimeStatus();
        updateTargetText();
        // Assumes the device icon is a `CustomIcon`. Any other icon makes this cast throw.
        icon.setImageDrawable(device.getIcon().getDrawable());
    }

    protected void updateStatus() {
        // status view
        if (ralmefenDevice.getSetpointLevel().equals(0)) {
            // A setpoint level of 0 shows a combined schedule and manual status ending at the
            // manual time. The method then returns before the status view is made visible.
            statusView.setStatus(new DoubleStatus(ThermostatStatus.Type.SCHEDULE, ThermostatStatus.Type.MANUAL, ralmefenDevice.getManualTime()));
            return;
        }

        statusView.setVisibility(View.VISIBLE);

        // For any other setpoint level, the schedule state picks the status. `SCHEDULE_MANUAL`
        // counts down to the schedule time rather than the manual time, and unknown states leave
        // the status unchanged.
        switch (ralmefenDevice.getScheduleState()) {
            case SCHEDULE:
                statusView.setStatus(new ScheduleStatus(ralmefenDevice.getScheduleTime()));
                break;
            case TIME_SETTING:
                statusView.setStatus(new TimedStatus(ThermostatStatus.Type.MANUAL, ralmefenDevice.getManualTime()));
                break;
            case SCHEDULE_TIME_SETTING:
                statusView.setStatus(new DoubleStatus(ThermostatStatus.Type.SCHEDULE, ThermostatStatus.Type.MANUAL, ralmefenDevice.getManualTime()));
                break;
            case HOLD:
                statusView.setStatus(new SimpleStatus(ThermostatStatus.Type.HOLD));
                break;
            case SCHEDULE_MANUAL:
                statusView.setStatus(new TimedStatus(ThermostatStatus.Type.MANUAL, ralmefenDevice.getScheduleTime()));
                break;
            case SCHEDULE_VACATION:
                statusView.setStatus(new SimpleStatus(ThermostatStatus.Type.VACATION));
                break;
            default:
                break;
        }
    }

    public void updateTimeStatus() {
        // Hold shows a fixed label with no countdown. Otherwise the override ends at the schedule
        // time when the device is in schedule-manual state, and at the manual time in all other
        // cases.
        if (ralmefenDevice.isHold()) {
            showHoldText();
        } else {
            if (ralmefenDevice.isScheduleManual()) {
                setManualTime(ralmefenDevice.getScheduleTime());
            } else {
                setManualTime(ralmefenDevice.getManualTime());
            }
        }
    }

    public void updateTargetText() {
        // Setpoint level 0 shows "OFF" and 31 shows "MAX". Every other level shows the formatted
        // target temperature.
        switch (ralmefenDevice.getSetpointLevel()) {
            case 0:
                targetText.setText("OFF");
                break;
            case 31:
                targetText.setText("MAX");
                break;
            default:
                targetText.setText(PMath.formatTemperature(ralmefenDevice.getTargetLevel()));
                break;
        }
    }

    public void showHoldText() {
        Resources res = getContext().getResources();
        String hold = res.getString(R.string.hold);
        holdText.setText(hold);
    }

    @Override
    protected void loadTemperatureOptions() {
        temperatureOptions = ralmefenDevice.getTemperatureOptions();
    }

    protected void showSpannedText() {
        // The builder holds a single placeholder character, and the icon span covers exactly that
        // character, from index 0 to 1.
        SpannableStringBuilder builder = new SpannableStringBuilder("p");
        StatusSpans.applyIconSpan(0, 1, builder);
        spannedText.setText(builder);
    }

    @Override
    public void onShown() {
        super.onShown();
        // Refreshes the countdown against the current time whenever the control becomes visible
        // again.
        updateTimeStatus();
    }
}
