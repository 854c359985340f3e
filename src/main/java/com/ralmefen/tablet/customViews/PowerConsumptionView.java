/*
 * Shows four power totals from the activity's PowerMonitor in a container's text views, each
 * followed by the unit from the location state. The constructor binds the views first, then
 * registers with the monitor and renders once, so refresh never meets unbound views; later
 * refreshes arrive through the monitor's listener list. onPause and onResume remove and re-add
 * this view as a listener, following the activity's lifecycle.
 */
package com.ralmefen.tablet.customViews;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.power.PowerMonitor;
import com.ralmefen.tablet.power.Refreshable;

public class PowerConsumptionView implements App2.BackendLifecycle, Refreshable {

    TextView titleView;
    TextView lastHourView;
    TextView lastDayView;
    TextView lastWeekView;
    TextView lastMonthView;
    App2 activity;
    ViewGroup container;
    PowerMonitor powerData;

    /**
     * Requires a MainActivity because the monitor is read from its powerMonitor field; the
     * container must already hold the five text views looked up in bindViews.
     */
    public PowerConsumptionView(MainActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        powerData = activity.powerMonitor;
        bindViews();
        onResume();
        refresh();
    }

    private void bindViews() {
        titleView = (TextView) container.findViewById(R.id.powerConsumptionTitle);
        lastHourView = (TextView) container.findViewById(R.id.powerLastHourValue);
        lastDayView = (TextView) container.findViewById(R.id.powerLastDayValue);
        lastWeekView = (TextView) container.findViewById(R.id.powerLastWeekValue);
        lastMonthView = (TextView) container.findViewById(R.id.powerLastMonthValue);

        titleView.setText(activity.getResources().getText(R.string.power_consumption));
    }

    @Override
    public void onResume() {
        powerData.addListener(this);
    }

    @Override
    public void refresh() {
        // The unit is read again on every refresh, so a changed location unit shows up on the next
        // update.
        String unit = HomeCenterState.getInstance().getLocationState().getCurrency();
        String lastHour = powerData.getTotalVoltageText() + " " + unit;
        String lastDay = powerData.getTotalCurrentText() + " " + unit;
        String lastWeek = powerData.getTotalEnergyText() + " " + unit;
        String lastMonth = powerData.getTotalPowerText() + " " + unit;

        lastHourView.setText(lastHour);
        lastDayView.setText(lastDay);
        lastWeekView.setText(lastWeek);
        lastMonthView.setText(lastMonth);
    }

    @Override
    public void onPause() {
        powerData.removeListener(this);
    }
}
