/*
 * Shows a device's consumption in a control view's bottom labels. onRefresh sizes the view by its
 * ControlKind, reveals both labels and puts the consumption caption on the left one, while
 * onUpdate writes the device's current consumption on the right one. onUpdate relies on onRefresh
 * having run first, since that is where bottomRightLabel is looked up.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.widget.TextView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.BaseControlCallback;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.R;

public class ConsumptionLabel implements BaseControlCallback {

    private Device device;
    private TextView bottomLabel;
    private TextView bottomRightLabel;
    private String label;
    private View view;
    private DeviceListController.ControlKind level;

    public ConsumptionLabel(View view, Device device, DeviceListController.ControlKind level) {
        this.device = device;
        label = BaseApplication.getContext().getResources().getString(R.string.device_consumption);
        this.view = view;
        this.level = level;

    }

    @Override
    public void onRefresh() {
        // HIGH uses the default height and two other kinds get fixed heights; any other kind keeps
        // its current height.
        if (level == DeviceListController.ControlKind.HIGH)
            DeviceListController.setDefaultHeight(this.view);
        else if (level == DeviceListController.ControlKind.EXTRA_HIGH)
            DeviceListController.setHeight(this.view, 120);
        else if(level == DeviceListController.ControlKind.ROLLER_SHUTTER_2)
            DeviceListController.setHeight(this.view, 210);

        bottomLabel = (TextView) view.findViewById(R.id.controlBottomLabel);
        bottomLabel.setVisibility(View.VISIBLE);
        bottomLabel.setText(label);

        bottomRightLabel = (TextView) view.findViewById(R.id.controlBottomRightLabel);
        bottomRightLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdate() {
        bottomRightLabel.setText(device.getConsumption());
    }
}
