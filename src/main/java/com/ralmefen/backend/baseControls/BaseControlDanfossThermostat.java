/*
 * A thermostat control for `DanfossThermostat` devices that sets the target temperature and the
 * manual-override time together in one two-column dialog. In room scope it takes the room's
 * thermostat as its device. The combined callback takes the two chosen items apart and feeds them
 * through the inherited `setTargetLevel`, `setManualTime` and send methods.
 */
package com.ralmefen.backend.baseControls;

import android.view.View;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.customViews.dialogSelection.combined.CombinedSelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.combined.SelectionColumn;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsSource;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.thermostat.DanfossThermostat;
import com.ralmefen.logging.Logger;

public abstract class BaseControlDanfossThermostat extends BaseControlThermostat {

    public BaseControlDanfossThermostat(App2 activity, Room room) {
        super(activity, room);
        // The parent room constructor leaves `device` null, so the room's thermostat is assigned
        // and registered here.
        this.device = room.getDefaultThermostat();
        setDevice(device);
    }

    public BaseControlDanfossThermostat(App2 activity, DanfossThermostat device) {
        super(activity, device);
    }

    protected SelectionListener combinedCallback = selectedItem -> onCombinedSelected(selectedItem);

    private void onCombinedSelected(SelectionItem selectedItem) {
        Logger.debug("selected values: " + selectedItem);
        CombinedSelectionItem combinedItem = (CombinedSelectionItem) selectedItem;

        // The first column is temperature and the second is time, matching the column order built
        // in `showTemperatureTimeDialog`. A different item type in either position makes the cast
        // throw.
        NumericItem tempItem = (NumericItem) combinedItem.getFirst();
        TimeItem timeItem = (TimeItem) combinedItem.getSecond();

        applyCombinedValues(timeItem, tempItem);
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.MIAMI, AnalyticsAction.SET_DEVICE, AnalyticsSource.APP.name());
    }

    protected View.OnClickListener combinedClick = view -> showTemperatureTimeDialog(view);

    private void showTemperatureTimeDialog(final View v) {
        activity.getDialogManager().showDoubleSelection(device.getName(),
                new SelectionColumn(R.string.temperature, temperatureOptions, getTemperaturePosition()),
                new SelectionColumn(R.string.time, device.getTimeOptions(), getTimePosition()),
                combinedCallback);
        Analytics.getInstance().logEvent("Danfoss Temperature + Time Select Dialog");
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.MIAMI, AnalyticsAction.SHOW_DIALOG, AnalyticsSource.APP.name());
    }

    @Override
    public void update() {
        super.update();
        BaseApplication.ignoreHcLog("update: " + device.getName());
    }

    /**
     * The target temperature is applied and sent first, then the manual time. Each value updates
     * the view before it goes to the device.
     */
    private void applyCombinedValues(TimeItem timeItem, NumericItem tempItem) {
        setTargetLevel((double) tempItem.getFloatValue());
        temperatureView.setTargetValue(tempItem.getFloatValue().floatValue());
        device.sendTargetLevel(tempItem.getFloatValue());

        setManualTime(timeItem.getOffsetTime());
        device.sendManualTime(timeItem.getOffsetTime());
    }
}
