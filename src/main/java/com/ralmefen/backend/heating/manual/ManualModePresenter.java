/*
 * Drives the manual-mode screen: the zones and temperature as every zone mode, plus how long the
 * temperature holds. submit gives every chosen zone the hand temperature and the hand end time
 * (now plus the duration).
 */
package com.ralmefen.backend.heating.manual;

import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.heating.ZoneModePresenter;
import com.ralmefen.backend.model.heating_zone.HeatingZone;

public class ManualModePresenter extends ZoneModePresenter<ManualModeSettings, ManualModeContract.ManualModeView>
        implements ManualModeContract.Presenter<ManualModeSettings> {

    @Override
    public void onTimeClicked() {
        view.showTimeDialog(statusTracker.getTimeValues(), item -> {
            settings.time = (TimeItem) item;
            view.showTime(settings.time);
            updateEnabled();
        });
    }

    @Override
    protected void apply(HeatingZone zone, double temperature) {
        zone.getProperties().setHandTemperature(temperature);
        zone.getProperties().setHandTimestamp(settings.time.getOffsetTime());
    }

    @Override
    protected void setEnabled(boolean enabled) {
        view.setManualModeEnabled(enabled);
    }
}
