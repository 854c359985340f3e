/*
 * Ralmefen thermostat cell that reuses ThermostatControl's climate layout when no convertView is
 * given. refresh resolves the title, target, hold-time, "show more" and status views, and makes
 * the sub-control container clickable. Each tap posts a StatusEvent carrying this control's device
 * to the application component. After refresh, the climate container's visibility is set from the
 * device, and then initLayout and update run.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BaseControlRalmefenThermostat;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.customViews.thermostat_status.RalmefenThermostatStatus;
import com.ralmefen.backend.model.thermostat.RalmefenThermostatDevice;
import com.ralmefen.tablet.R;

public class ThermostatStatusControl extends BaseControlRalmefenThermostat {

    private void bindView(View convertView, ViewGroup parent, Placement placement) {
        if (convertView == null) {
            // Inflation is delegated to ThermostatControl, so both thermostat cells share the
            // cell_toplist_climate layout.
            this.convertView = (ViewGroup) ThermostatControl.inflateThermostatView(this.layoutInflater, parent, placement, this.range);
        } else
            this.convertView = (ViewGroup) convertView;

        this.placement = placement;
        bindViews(this.convertView);
        refresh();
        // Sets the climate container and value view's visibility from this.device, which the super
        // constructor set before bindView ran.
        bindClimateContainer();
        initLayout();
        update();
    }

    @Override
    public void refresh() {

        this.icon = (ImageView) this.getConvertView().findViewById(R.id.controlImage);
        this.nameText = (TextView) this.getConvertView().findViewById(R.id.controlTitle);
        this.subtitleText = (TextView) this.getConvertView().findViewById(R.id.controlSubtitle);

        this.targetText = (TextView)this.getConvertView().findViewById(R.id.thermostatTemperatureValue);

        this.holdText = (TextView)this.getSubControlContainer().findViewById(R.id.thermostatTimeValue);

        this.spannedText = (TextView)this.getSubControlContainer().findViewById(R.id.showMore);
        // Called only after spannedText is assigned, since it works on that view.
        showSpannedText();

        this.statusView = (RalmefenThermostatStatus) this.getSubControlContainer().findViewById(R.id.thermostatStatus);

        // Each refresh sets a new listener, replacing any earlier one on a recycled container.
        getSubControlContainer().setOnClickListener(
                v -> {
                    onStatusClicked(v);
                }
        );
    }

    private void onStatusClicked(View v) {
        sendStatusEvent();
    }

    private void bindClimateContainer() {
        ThermostatClimateControl.updateThermostatVisibility(
                (ViewGroup) convertView.findViewById(R.id.controlThermostatClimateContainer),
                convertView.findViewById(R.id.controlValue),
                this.device);
    }

    @Override
    public ViewGroup getConvertView() {
        return this.convertView;
    }

    public ThermostatStatusControl(App2 callback, View convertView, ViewGroup parent, RalmefenThermostatDevice device, Placement placement) {
        super(callback, device);
        bindView(convertView, parent, placement);
    }

    private void sendStatusEvent() {
        // The event carries this control's device, for whatever receivers are subscribed on the
        // application component.
        BaseApplication.getEventBus().post(new EventTypes.StatusEvent(this.device));
    }

}
