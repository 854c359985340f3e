/*
 * Tracks which alarm devices the user has picked while the bottom alarm control is in edit mode,
 * and keeps that control's state in step. onEdit starts selection, toggleSelection adds or removes
 * a group of devices, and onArmed, onDisarmed or onReset end it. Ending always clears the list.
 * After a toggle, and on device updates while selecting, the control gets the combined state of
 * the picked devices and whether any are picked.
 */
package com.ralmefen.tablet.power;

import android.view.View;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.AlarmBottomControl;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Device;

import java.util.ArrayList;
import java.util.List;

public class ArmDisarmSelector implements DeviceUpdateListener, AlarmBottomControl.Listener {

    protected ArrayList<AlarmDevice2> selected = new ArrayList<>();
    App2 app;
    AlarmBottomControl controlView;
    private boolean selecting;

    public ArmDisarmSelector(App2 app, AlarmBottomControl controlView) {
        BaseApplication.ignoreHcTag("___________________ Constructor");
        this.app = app;
        this.controlView = controlView;
        // Makes the control visible and registers this object as its listener, so the control's
        // callbacks land here.
        controlView.setVisibility(View.VISIBLE);
        controlView.setListener(this);
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Counts how many of the given devices are picked. An empty list gives true, and a device
     * listed twice is counted twice against the list's length.
     */
    public boolean areAllSelected(List<AlarmDevice2> devices) {
        List<AlarmDevice2> selectedDevices = new ArrayList<>();
        for (AlarmDevice2 device : devices) {
            if (selected.contains(device)) selectedDevices.add(device);
        }
        return selectedDevices.size() == devices.size();
    }

    public void exitSelection() {
        onReset();
        if (controlView != null) {
            controlView.onCancel();
        }
    }

    @Override
    public void onReset() {
        BaseApplication.ignoreHcTag("___________________cancel");
        setSelecting(false);
    }

    /**
     * Leaving selection mode always empties the list, so a later onEdit starts from nothing.
     */
    private void setSelecting(boolean selecting) {
        if (selecting) {
            this.selecting = true;
        } else {
            this.selecting = false;
            selected.clear();
        }
    }

    @Override
    public void onEdit() {
        BaseApplication.ignoreHcTag("___________________start arm disarm mode");
        setSelecting(true);
    }

    @Override
    public void onArmed() {
        BaseApplication.ignoreHcTag("___________________ARM ALL");
        ArrayList<Device> cd = new ArrayList<>();
        // Casts each picked item to Device and sends the list to arm; selection then ends.
        for (AlarmController.ControlItem ai : selected) cd.add((Device) ai);
        AlarmController.arm(app, cd, null, null);
        setSelecting(false);
    }

    @Override
    public void onDisarmed() {
        BaseApplication.ignoreHcTag("___________________DISARM ALL");
        ArrayList<Device> cd = new ArrayList<>();
        for (AlarmController.ControlItem ai : selected) cd.add((Device) ai);
        AlarmController.disarm(app, UiUtils.filterByClass(selected, Device.class), null);
        setSelecting(false);
    }

    public void toggleSelection(List<AlarmDevice2> devices) {
        BaseApplication.ignoreHcTag("___________________onclick");
        List<AlarmDevice2> toRemove = new ArrayList<>();
        List<AlarmDevice2> toAdd = new ArrayList<>();
        for (AlarmDevice2 device : devices) {
            if (device.isSelectable()) {
                if (selected.contains(device)) {
                    toRemove.add(device);
                } else {
                    toAdd.add(device);
                }
            }
        }

        // The group is removed only when every device in it is selectable and already picked;
        // otherwise its unpicked selectable devices are added. With three devices of which two are
        // picked, the third is added, and with all three picked, all are removed. A group that
        // holds a non-selectable device can therefore only add, and an empty group changes
        // nothing.
        if (toRemove.size() == devices.size()) {
            selected.removeAll(toRemove);
        } else {
            selected.addAll(toAdd);
        }

        controlView.onItemToggled(AlarmController.getControlState(HomeCenterState.getInstance().getApiClient(), UiUtils.filterByClass(selected, AlarmController.ControlItem.class)), selected.size() > 0);
    }

    @Override
    public void onDevicesUpdated(List<Integer> list) {
        if (selecting)
            controlView.onItemToggled(AlarmController.getControlState(HomeCenterState.getInstance().getApiClient(), UiUtils.filterByClass(selected, AlarmController.ControlItem.class)), selected.size() > 0);
    }
}
