/*
 * Danfoss thermostat cell that binds to a convertView supplied by the caller and never inflates
 * its own. In the ROOM placement it first sets up the thermostatDanfossLayout as the sub-control
 * container, and refresh finds the target level, manual time, temperature and time-button views in
 * that container. Temperature and time clicks both go to combinedClick. Target levels are shown on
 * the ThermostatTemperature view.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BaseControlDanfossThermostat;
import com.ralmefen.backend.customViews.ButtonSelection;
import com.ralmefen.backend.customViews.ThermostatTemperature;
import com.ralmefen.backend.model.thermostat.DanfossThermostatDevice;
import com.ralmefen.tablet.R;

public class ThermostatDanfossControl extends BaseControlDanfossThermostat {

    DanfossThermostatDevice danfossDevice;

    public ThermostatDanfossControl(App2 callback, View convertView, ViewGroup parent, DanfossThermostatDevice device, Placement placement) {
        super(callback, device);
        this.danfossDevice = device;
        bindView(convertView, parent, placement);
    }

    private void bindView(View convertView, ViewGroup parent, Placement placement) {
        // Used as given, with no inflation here, so callers must pass a view that contains the
        // controls refresh looks for.
        this.convertView = (ViewGroup) convertView;
        this.placement = placement;
        bindViews(this.convertView);
        // Must run before refresh, because refresh looks up the temperature and time views in the
        // sub-control container this sets up for ROOM placement.
        attachDanfossLayout(placement);
        refresh();
        // Runs after refresh because it changes nameText, which refresh assigns.
        setLayoutVisibility(placement);
        initLayout();
        update();
    }

    private void attachDanfossLayout(Placement placement) {
        if (placement == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.thermostatDanfossLayout);
        }
    }

    @Override
    public ViewGroup getConvertView() {
        return this.convertView;
    }

    @Override
    public void refresh() {
        this.icon = (ImageView) convertView.findViewById(R.id.controlImage);
        this.nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        this.subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);

        this.statusText = (TextView) getSubControlContainer().findViewById(R.id.controlTargetLevel);
        this.timeText = (TextView) getSubControlContainer().findViewById(R.id.controlManualTime);
        this.temperatureView = (ThermostatTemperature) getSubControlContainer().findViewById(R.id.thermostatTempValue);
        this.temperatureView.removeEllipsize();
        this.temperatureView.setOnClickListener(this.combinedClick);
        this.timeButton = (ButtonSelection) getSubControlContainer().findViewById(R.id.thermostatTime);
        this.timeButton.setOnClickListener(this.combinedClick);
    }

    private void setLayoutVisibility(Placement placement) {
        if (placement == Placement.ROOM) {
            // In a room, the title is fixed to the small cell width from DeviceListController.
            int size = DeviceListController.cellWidthSmall;
            this.nameText.getLayoutParams().width = size;
        }
    }

    @Override
    protected void setTargetLevel(Double value) {
        this.temperatureView.setTargetValue(value);
    }
}
