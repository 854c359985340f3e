/*
 * What a heating mode screen that writes a temperature to chosen zones shows: the zone and
 * temperature dialogs, the picks, and how the writing went.
 */
package com.ralmefen.backend.heating;

import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;

import java.util.List;

public interface ZoneModeView {
    void showZoneDialog(List<SelectionItem> items, List<Integer> preSelectedItems, MultiSelectionListener itemListener);

    void showTemperatureDialog(List<SelectionItem> items, SelectionListener singleItemListener);

    void showTemperature(NumericItem temperature);

    void onSetupSuccess();

    void onSetupFailed();

    void onZonesError();

    void showZoneName(String name);

    void showZoneCount(int selectedItems);

    void refresh();
}
