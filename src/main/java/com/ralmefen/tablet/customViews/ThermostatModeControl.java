/*
 * Builds the list cell for a thermostat mode device, binding its header, mode button and state
 * text and narrowing the name for room placement. initLayout binds the base views, prepares the
 * ROOM sub-container, binds the widgets and sizes the name. It then initialises the base control
 * and refreshes it from the device.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BaseControlThermostat;
import com.ralmefen.backend.customViews.ButtonSelection;
import com.ralmefen.backend.model.thermostat.ThermostatModeDevice;
import com.ralmefen.tablet.R;

public class ThermostatModeControl extends BaseControlThermostat {
    public ThermostatModeControl(App2 backend, View convertView, ViewGroup parent, ThermostatModeDevice modeDevice, Placement placement) {
        super(backend, modeDevice);
        this.initLayout(convertView, parent, placement);

    }

    private void initLayout(View convertView, ViewGroup parent, Placement placement) {
        this.convertView = (ViewGroup) convertView;
        this.placement = placement;

        super.bindViews(this.convertView);
        // Must come before bindViews, which finds the mode button and state text through
        // getSubControlContainer().
        applyRoomLayout(placement);
        bindViews();
        setLayoutVisibility(placement);
        super.initLayout();
        super.refresh();
    }

    private void applyRoomLayout(Placement placement) {
        if (placement == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.thermostatModeLayout);
        }
    }

    @Override
    public void bindViews() {
        icon = (ImageView) convertView.findViewById(R.id.controlImage);

        nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);

        modeButton = (ButtonSelection) getSubControlContainer().findViewById(R.id.thermostatMode);
        stateText = (TextView) getSubControlContainer().findViewById(R.id.controlState);

        // A tap anywhere on the mode layout is forwarded to the mode button, so the whole area
        // triggers the button's own click handling.
        getSubControlContainer().findViewById(R.id.thermostatModeLayout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modeButton.callOnClick();
                    }
                });
    }

    /**
     * Only ROOM placement narrows the name column to the small cell width; other placements keep
     * the width from the layout.
     */
    private void setLayoutVisibility(Placement placement) {
        if (placement == Placement.ROOM) {
            nameText.getLayoutParams().width = DeviceListController.cellWidthSmall;
        }
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }
}
