/*
 * Builds the list cell for a Nest thermostat. Its mode, heat and cool selectors and its
 * temperature text are looked up in the whole cell, not in a sub-container. For room placement it
 * sets up the sub-container and a fixed cell height. alignLeft and alignRight pin the heat
 * selector to one parent edge. Taps open the Nest dialog unless the control is placed as OTHER.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl.Placement;
import com.ralmefen.backend.baseControls.BaseControlNest;
import com.ralmefen.backend.customViews.ButtonSelection;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.thermostat.NestThermostatDevice;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;

public class NestThermostatControl extends BaseControlNest {

    /**
     * Read by onControlClick to decide whether a tap opens the dialog.
     */
    private Placement placement;

    public NestThermostatControl(App2 backend, View convertView, ViewGroup parent, NestThermostatDevice device, Placement placement) {
        super(backend, device);


        this.initLayout(convertView, parent, placement);

    }

    private void initLayout(View convertView, ViewGroup parent, Placement placement) {
        this.convertView = (ViewGroup) convertView;
        this.placement = placement;

        super.bindViews(this.convertView);
        applyRoomLayout(placement);
        bindViews();
        setLayoutVisibility(placement);
        super.initLayout();
        refresh();
    }

    private void applyRoomLayout(Placement placement) {
        if (placement == Placement.ROOM) {
            ControlFactory2.setupSubControlContainer(this, R.id.thermostatNestLayout);
            DeviceListController.setHeight(convertView, 100);
        }
    }

    @Override
    public void bindViews() {
        icon = (ImageView) convertView.findViewById(R.id.controlImage);
        nameText = (TextView) convertView.findViewById(R.id.controlTitle);
        subtitleText = (TextView) convertView.findViewById(R.id.controlSubtitle);

        modeSelector = (ButtonSelection) convertView.findViewById(R.id.nestModeSelector);
        heatSelector = (ButtonSelection) convertView.findViewById(R.id.nestHeatSelector);
        coolSelector = (ButtonSelection) convertView.findViewById(R.id.nestCoolSelector);


        temperatureText = (TextView) convertView.findViewById(R.id.nestTemperature);
        BaseApplication.logCustom("nest","tablet set layout");

    }

    private void setLayoutVisibility(Placement placement) {
        if (placement == Placement.ROOM) {
            nameText.getLayoutParams().width = DeviceListController.cellWidthSmall;
        }
    }

    @Override
    public ViewGroup getConvertView() {
        return convertView;
    }

    @Override
    protected void alignLeft(RelativeLayout.LayoutParams params) {
        // Setting ALIGN_PARENT_RIGHT to anchor 0 removes that rule, so only the left edge rule
        // remains. If both rules applied, the selector would stretch across the parent.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        this.heatSelector.setLayoutParams(params);
    }

    @Override
    protected void alignRight(RelativeLayout.LayoutParams params) {
        // Mirror of alignLeft: removes the left rule and pins the heat selector to the right edge
        // only.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.heatSelector.setLayoutParams(params);
    }

    @Override
    protected void onControlClick(View view) {
        // Placement OTHER suppresses the dialog; every other placement needs the activity to be a
        // MainActivity for the cast.
        if (placement != Placement.OTHER) ((MainActivity) activity).dialogsManager.showThermostat(device);
    }
}
