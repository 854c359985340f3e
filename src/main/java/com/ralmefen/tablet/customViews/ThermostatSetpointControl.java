/*
 * Builds the setpoint cell for a Danfoss thermostat: target level, mode button, state text, and a
 * temperature view whose taps go to the base class's temperature handler. initLayout inflates or
 * reuses the cell and prepares the ROOM sub-container before binding widgets through it. It then
 * narrows the name for room placement, initialises the base control and refreshes it.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BaseControlDanfossThermostat;
import com.ralmefen.backend.baseControls.BaseControlThermostat;
import com.ralmefen.backend.customViews.ButtonSelection;
import com.ralmefen.backend.customViews.ThermostatTemperature;
import com.ralmefen.backend.model.thermostat.DanfossThermostatDevice;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.tablet.R;

public class ThermostatSetpointControl extends BaseControlDanfossThermostat {

    public ThermostatSetpointControl(App2 backend, View convertView, ViewGroup parent, DanfossThermostatDevice device, Placement placement) {
        super(backend, device);

        initLayout(convertView, parent, placement);

    }


    private void initLayout(View convertView, ViewGroup parent, Placement placement) {
        // When no recycled view is given, the cell is inflated through ThermostatControl using the
        // current placement and range.
        if (convertView == null)
            this.convertView = (ViewGroup) ThermostatControl.inflateThermostatView(layoutInflater, parent, placement,range);
        else
            this.convertView = (ViewGroup) convertView;
        this.placement = placement;
        super.bindViews(this.convertView);
        // Must run before bindViews, whose sub-control lookups go through
        // getSubControlContainer().
        applyRoomLayout(placement);
        bindViews();
        setLayoutVisibility(placement);
        super.initLayout();
        refresh();
    }

    private void applyRoomLayout(Placement placement) {
        if (placement == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.thermostatSetpointLayout);
        }
    }


    @Override
    public void bindViews() {
        BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");

        new BaseControlThermostat.ThermostatViewHolder();
        icon = (ImageView) convertView.findViewById(R.id.controlImage);

        nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);
        targetLevelText = (TextView) getSubControlContainer().findViewById(R.id.controlTargetLevel);
        modeButton = (ButtonSelection) getSubControlContainer().findViewById(R.id.thermostatMode);
        stateText = (TextView) getSubControlContainer().findViewById(R.id.controlState);
        temperatureView=(ThermostatTemperature)getSubControlContainer().findViewById(R.id.thermostatTempValue);
        // temperatureClick comes from the base class; it is attached on every bind and replaces
        // any earlier listener on a reused view.
        temperatureView.setOnClickListener(temperatureClick);
    }

    private void setLayoutVisibility(Placement placement) {
        if (placement == Placement.ROOM) {
            // Only ROOM placement narrows the name column to the small cell width.
            nameText.getLayoutParams().width = DeviceListController.cellWidthSmall;
        }
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    @Override
    protected void setTargetLevel(Double targetLevel) {
        temperatureView.setTargetValue(targetLevel);
    }
}
