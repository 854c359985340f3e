/*
 * Edits one thermostat's time and temperature with two barrel pickers shown in the top bar.
 * setThermostat must be called before the view is created, because initPickers reads the
 * thermostat to fill the pickers and to preselect the current indexes. submitSettings writes the
 * picked values back to the thermostat and then reports success through the given callback. The
 * root view is inflated once and reused afterwards.
 */
package com.ralmefen.tablet.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.customViews.dialogSelection.BarrelPicker;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.model.thermostat.Thermostat;
import com.ralmefen.backend.model.thermostat.ZoneThermostat;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.home.heating.ManualModeFragment;

public class ThermostatTopBarFragment extends Fragment {

    private Thermostat thermostat;
    private BarrelPicker timePicker;
    private BarrelPicker temperaturePicker;

    private View rootView;

    private ManualModeFragment.SuccessCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_topbar_thermostat, container, false);

        initPickers();
        return rootView;
    }

    private void initPickers() {
        temperaturePicker = (BarrelPicker) rootView.findViewById(R.id.temperaturePicker);
        timePicker = (BarrelPicker) rootView.findViewById(R.id.timePicker);

        // The items and the starting index both come from the thermostat, so each picker opens at
        // the thermostat's current setting.
        timePicker.setItems(thermostat.getTimeItems(true));
        temperaturePicker.setItems(thermostat.getTemperatureItems());

        timePicker.setCurrentItemIndex(thermostat.getTimeItemIndex());
        temperaturePicker.setCurrentItemIndex(thermostat.getTemperatureItemIndex());
    }

    public void setThermostat(Thermostat thermostat) {
        this.thermostat = thermostat;
    }

    public void submitSettings(ManualModeFragment.SuccessCallback callback) {
        this.callback = callback;

        // A ZoneThermostat takes both picked items in one call. Other thermostats receive the
        // picked value as a Float and the time as a Long from getTimeOrZero, set one after the
        // other.
        if (thermostat instanceof ZoneThermostat) {
            ZoneThermostat t = (ZoneThermostat) thermostat;
            t.setTimeAndTemperature((TimeItem) timePicker.getCurrentItem(), (NumericItem) temperaturePicker.getCurrentItem());
        } else {
            Float temperature = ((NumericItem) temperaturePicker.getCurrentItem()).getFloatValue();
            Long time = ((TimeItem) timePicker.getCurrentItem()).getTimeOrZero();

            thermostat.setTemperature(temperature);
            thermostat.setTime(time);
        }

        // Called synchronously right after the values are written; nothing here reports a failure.
        callback.onSuccess();
    }
}
