/*
 * Builds the thermostat climate cell for either a room or a Danfoss thermostat device, and decides
 * which thermostat panels are visible. initLayout inflates a fresh view when none is recycled,
 * then binds views and applies visibility from the device type. After that it initialises the base
 * control and refreshes it. The static updateThermostatVisibility helpers take any container,
 * value view and device, and show the Ralmefen, Danfoss or clock panels, or only the plain value
 * text.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BaseControlDanfossThermostat;
import com.ralmefen.backend.customViews.ThermostatTemperature;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.thermostat.ClockThermostatDevice;
import com.ralmefen.backend.model.thermostat.RalmefenThermostatDevice;
import com.ralmefen.backend.model.thermostat.DanfossThermostatDevice;
import com.ralmefen.backend.model.PlainDevice;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.tablet.R;

public class ThermostatClimateControl extends BaseControlDanfossThermostat {
    /**
     * Points at the same TextView as controlValueText; bindViews assigns both from controlValue2.
     */
    TextView subValueText;

    private TextView controlValueText;

    public ThermostatClimateControl(App2 backend, View convertView, ViewGroup parent, Room room, Placement placement) {
        super(backend, room);
        this.initLayout(convertView, parent, placement);

    }

    public ThermostatClimateControl(App2 backend, View convertView, ViewGroup parent, DanfossThermostatDevice device, Placement placement) {
        super(backend, device);

        this.initLayout(convertView, parent, placement);

    }

    private void initLayout(View convertView, ViewGroup parent, Placement placement) {
        // A null convertView means no recycled cell is available, so one is inflated for the
        // current placement and range. Otherwise the given view is reused.
        if (convertView == null)
            this.convertView = (ViewGroup) ThermostatControl.inflateThermostatView(layoutInflater, parent, placement,range);
        else
            this.convertView = (ViewGroup) convertView;
        this.placement = placement;
        super.bindViews(this.convertView);
        bindViews();
        setLayoutVisibility(placement);
        super.initLayout();
        refresh();
    }

    @Override
    public void bindViews() {
        BaseApplication.ignoreHcLog("TAG ____ SET LAYOUT");

        icon = (ImageView) convertView.findViewById(R.id.controlImage);
        nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);
        climateContainer = (ViewGroup) convertView.findViewById(R.id.controlThermostatClimateContainer);

        targetLevelText = (TextView) getSubControlContainer().findViewById(R.id.controlTargetLevel);
        controlValueText = (TextView) getSubControlContainer().findViewById(R.id.controlValue2);
        subValueText = controlValueText;
        temperatureView = (ThermostatTemperature) getSubControlContainer().findViewById(R.id.thermostatTempValue);
        temperatureView.setOnClickListener(temperatureClick);
    }

    private void setLayoutVisibility(Placement placement) {
        // Visibility depends only on the type of device, whatever the placement.
        updateThermostatVisibility((ViewGroup) convertView.findViewById(R.id.controlThermostatClimateContainer), convertView.findViewById(R.id.controlValue), device);

    }

    public static void updateThermostatVisibility(ViewGroup container, View valueText, Device device) {
        updateThermostatVisibilityWithFlag(container, valueText, device, false);
    }

    public static void updateThermostatVisibilityWithFlag(ViewGroup container, View valueText, Device device, boolean forceEmpty) {
        // Both views are hidden first so a recycled cell starts clean. A device that matches no
        // branch below, including null, leaves both hidden.
        container.setVisibility(View.GONE);
        valueText.setVisibility(View.GONE);

        // forceEmpty shows only the plain value text, even for thermostat devices.
        if (device instanceof PlainDevice|| forceEmpty) {
            valueText.setVisibility(View.VISIBLE);
            return;
        }

        // Branches are tested in order, so a device matching an earlier type never reaches a later
        // one.
        if (device instanceof RalmefenThermostatDevice) {
            container.setVisibility(View.VISIBLE);
            container.findViewById(R.id.thermostatDanfossContainer).setVisibility(View.GONE);
            container.findViewById(R.id.imageClock).setVisibility(View.GONE);

            container.findViewById(R.id.thermostatRalmefenContainer).setVisibility(View.VISIBLE);
        } else if (device instanceof DanfossThermostatDevice) {
            container.setVisibility(View.VISIBLE);
            container.findViewById(R.id.thermostatDanfossContainer).setVisibility(View.VISIBLE);
            container.findViewById(R.id.imageClock).setVisibility(View.GONE);

            container.findViewById(R.id.thermostatRalmefenContainer).setVisibility(View.GONE);
        } else if (device instanceof ClockThermostatDevice) {
            // A clock thermostat shows the Danfoss panel plus the clock image:
            // ClockThermostatDevice yields Danfoss VISIBLE, clock VISIBLE, Ralmefen GONE.
            container.setVisibility(View.VISIBLE);
            container.findViewById(R.id.thermostatDanfossContainer).setVisibility(View.VISIBLE);
            container.findViewById(R.id.imageClock).setVisibility(View.VISIBLE);
            container.findViewById(R.id.thermostatRalmefenContainer).setVisibility(View.GONE);
        }


    }


    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }
}
