/*
 * Manual heating mode: the user picks zones, a temperature and how long it holds; the presenter
 * writes them to the chosen zones.
 */
package com.ralmefen.backend.heating.manual;

import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.heating.ZoneModeView;

import java.util.List;

public interface ManualModeContract {

    interface ManualModeView extends ZoneModeView {
        void showTimeDialog(List<SelectionItem> items, SelectionListener singleItemListener);

        void showTime(TimeItem item);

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
