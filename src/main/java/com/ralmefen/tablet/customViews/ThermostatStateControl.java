/*
 * Builds the list cell for a thermostat state device, showing its icon, title, subtitle and state
 * text. initLayout always sets up the thermostatStateLayout sub-container and binds widgets from
 * it. It then initialises the base control and refreshes it.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BaseControlThermostatState;
import com.ralmefen.backend.model.thermostat.ThermostatStateDevice;
import com.ralmefen.tablet.R;

public class ThermostatStateControl extends BaseControlThermostatState {

    public ThermostatStateControl(App2 backend, View convertView, ViewGroup parent, ThermostatStateDevice device, Placement placement) {
        super(backend, device);
        this.initLayout(convertView, parent, placement);
    }

    private void initLayout(View convertView, ViewGroup parent, Placement placement) {
        this.convertView = (ViewGroup) convertView;
        this.placement = placement;

        super.bindViews(this.convertView);
        // The sub-container is set up for every placement, not only ROOM, and bindViews depends on
        // it for stateText.
        applyStateLayout(placement);
        bindViews();
        super.initLayout();
        super.refresh();
    }

    private void applyStateLayout(Placement placement) {
        ControlFactory2.setupSubControlContainer(this, R.id.thermostatStateLayout);
    }

    @Override
    public void bindViews() {
        icon = (ImageView) convertView.findViewById(R.id.controlImage);
        nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);

        // Found through the sub-container, so that container must be set up first.
        stateText = (TextView) getSubControlContainer().findViewById(R.id.controlState);
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }
}
