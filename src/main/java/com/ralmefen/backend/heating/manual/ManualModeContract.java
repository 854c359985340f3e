/*
 * Manual heating mode: the user picks zones, a temperature and how long it holds; the presenter
 * writes them to the chosen zones.
 */
package com.ralmefen.backend.heating.manual;

import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;

import java.util.List;

public interface ManualModeContract {

    interface ManualModeView {
        void showZoneDialog(List<SelectionItem> items, List<Integer> preSelectedItems, MultiSelectionListener itemListener);

        void showTimeDialog(List<SelectionItem> items, SelectionListener singleItemListener);

        void showTemperatureDialog(List<SelectionItem> items, SelectionListener singleItemListener);

        void showTime(TimeItem item);

        void showTemperature(NumericItem temperature);

        void onSetupSuccess();

        void onSetupFailed();

        void onZonesError();

        void showZoneName(String name);

        void showZoneCount(int selectedItems);

        void refresh();

        void setManualModeEnabled(boolean enabled);
    }

    interface Presenter<S> {
        void setSettings(S settings);

        void onZoneSelectClicked();

        void onTimeClicked();

        void onTemperatureClicked();

        void submit();
    }
}
