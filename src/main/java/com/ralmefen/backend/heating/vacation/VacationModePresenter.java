/*
 * Drives the vacation-mode screen: submit gives every chosen zone the vacation temperature, which
 * it keeps until vacation mode is cancelled.
 */
package com.ralmefen.backend.heating.vacation;

import com.ralmefen.backend.heating.ZoneModePresenter;
import com.ralmefen.backend.model.heating_zone.HeatingZone;

public class VacationModePresenter extends ZoneModePresenter<VacationModeSettings, VacationModeContract.VacationModeView>
        implements VacationModeContract.Presenter<VacationModeSettings> {

    @Override
    protected void apply(HeatingZone zone, double temperature) {
        zone.getProperties().setVacationTemperature(temperature);
    }

    @Override
    protected void setEnabled(boolean enabled) {
        view.setVacationModeEnabled(enabled);
    }
}
