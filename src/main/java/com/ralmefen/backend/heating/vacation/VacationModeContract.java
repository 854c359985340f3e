/*
 * Vacation heating mode: the user picks zones and the temperature they keep until vacation mode
 * is cancelled; the presenter writes it to the chosen zones.
 */
package com.ralmefen.backend.heating.vacation;

import com.ralmefen.backend.heating.ZoneModeView;

public interface VacationModeContract {

    interface VacationModeView extends ZoneModeView {
        void setVacationModeEnabled(boolean enabled);
    }

    interface Presenter<S> {
        void setSettings(S settings);

        void onZoneSelectClicked();

        void onTemperatureClicked();

        void submit();
    }
}
