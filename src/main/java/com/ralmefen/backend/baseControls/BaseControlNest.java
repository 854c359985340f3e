/*
 * A thermostat row for a cloud (Nest) thermostat: a mode selector, a heat and a cool selector that
 * show the set temperature, and the measured temperature. Which selectors show follows the mode:
 * heat shows the heat selector alone at the right edge, cool the cool selector, auto both (heat at
 * the left edge) and off neither. The mode selector opens the mode choice, the others the
 * temperature choice, and a tap elsewhere on the row goes to onControlClick.
 */
package com.ralmefen.backend.baseControls;

import android.view.View;
import android.widget.RelativeLayout;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.customViews.ButtonSelection;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.ValueFormatter;
import com.ralmefen.backend.model.thermostat.NestThermostatDevice;

public abstract class BaseControlNest extends BaseControlThermostat {
    static final int MODE_OFF = 0;
    static final int MODE_HEAT = 1;
    static final int MODE_COOL = 2;
    static final int MODE_AUTO = 3;

    protected ButtonSelection modeSelector;
    protected ButtonSelection heatSelector;
    protected ButtonSelection coolSelector;

    public BaseControlNest(App2 activity, NestThermostatDevice device) {
        super(activity, device);
    }

    @Override
    protected void initLayout() {
        modeButton = modeSelector;
        super.initLayout();
        if (heatSelector != null) heatSelector.setOnClickListener(temperatureClick);
        if (coolSelector != null) coolSelector.setOnClickListener(temperatureClick);
        if (convertView != null) convertView.setOnClickListener(this::onControlClick);
    }

    @Override
    public void update() {
        super.update();
        int mode = device.getMode() == null ? MODE_OFF : device.getMode();
        String target = ValueFormatter.format(device.getTargetLevel()) + ControllerInfo.getTemperatureUnitLabel();
        boolean heat = mode == MODE_HEAT || mode == MODE_AUTO;
        boolean cool = mode == MODE_COOL || mode == MODE_AUTO;
        if (modeSelector != null) modeSelector.setText(Integer.valueOf(device.getModeName(mode)));
        if (heatSelector != null) {
            heatSelector.setVisibility(heat ? View.VISIBLE : View.GONE);
            heatSelector.setText(target);
            if (heatSelector.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) heatSelector.getLayoutParams();
                if (cool) alignLeft(params);
                else alignRight(params);
            }
        }
        if (coolSelector != null) {
            coolSelector.setVisibility(cool ? View.VISIBLE : View.GONE);
            coolSelector.setText(target);
        }
        if (temperatureText != null) {
            temperatureText.setText(ValueFormatter.format(device.getCurrentTemperature()) + ControllerInfo.getTemperatureUnitLabel());
        }
    }

    protected abstract void alignLeft(RelativeLayout.LayoutParams params);

    protected abstract void alignRight(RelativeLayout.LayoutParams params);

    protected abstract void onControlClick(View view);
}
