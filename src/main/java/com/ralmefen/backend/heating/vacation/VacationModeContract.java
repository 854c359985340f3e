/*
 * Vacation heating mode: the user picks zones and the temperature they keep until vacation mode
 * is cancelled; the presenter writes it to the chosen zones.
 */
package com.ralmefen.backend.heating.vacation;

import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;

import java.util.List;

public interface VacationModeContract {

    interface VacationModeView {
        void showZoneDialog(List<SelectionItem> items, List<Integer> preSelectedItems, MultiSelectionListener itemListener);

        void showTemperatureDialog(List<SelectionItem> items, SelectionListener singleItemListener);

        void showTemperature(NumericItem temperature);

        void onSetupSuccess();

        void onSetupFailed();

        void onZonesError();

        void showZoneName(String name);

        void showZoneCount(int selectedItems);

        void refresh();

        void setVacationModeEnabled(boolean enabled);
    }

    interface Presenter<S> {
        void setSettings(S settings);

        void onZoneSelectClicked();

        void onTemperatureClicked();

        void submit();
    }
}
