/*
 * Makes four toggle buttons (devices, rooms, sections, zones) act as a single-choice range
 * selector. When the user checks a button, selectRange unchecks all four and makes them clickable,
 * then checks and locks the chosen one. After that the listener gets the matching ControlRange. An
 * uncheck reports HOME instead.
 */
package com.ralmefen.tablet.customViews;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.customViews.ToggleButtonUiChangable;
import com.ralmefen.tablet.R;

import java.util.ArrayList;

public class DeviceRoomSectionZoneSelector {
    ArrayList<ToggleButtonUiChangable> rangeButtons = new ArrayList<>();
    App2 backend;
    ToggleButtonUiChangable sectionsButton;
    ToggleButtonUiChangable roomsButton;
    ToggleButtonUiChangable devicesButton;
    ToggleButtonUiChangable zonesButton;
    ZoneRangeListener listener;
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Without a listener, toggle events are dropped, so the other buttons are not kept in
            // step.
            if (listener == null) return;

            // Any uncheck maps to HOME; unchecking zones, for example, sends HOME, not ZONE.
            if (!isChecked)
                listener.onCheckedChange(ControlRange.HOME);
            else switch (buttonView.getId()) {
                case R.id.buttonSections:
                    // selectRange runs before the listener, so the buttons already show the new
                    // range when the listener reacts.
                    selectRange(ControlRange.SECTION);
                    listener.onCheckedChange(ControlRange.SECTION);
                    break;
                case R.id.buttonRooms:
                    selectRange(ControlRange.ROOM);
                    listener.onCheckedChange(ControlRange.ROOM);
                    break;
                case R.id.buttonDevices:
                    selectRange(ControlRange.DEVICE);
                    listener.onCheckedChange(ControlRange.DEVICE);
                    break;
                // The zones button must carry the buttonZones id for this branch to match; a
                // button with any other id does nothing here.
                case R.id.buttonZones:
                    selectRange(ControlRange.ZONE);
                    listener.onCheckedChange(ControlRange.ZONE);
                    break;
            }
        }
    };

    public DeviceRoomSectionZoneSelector(App2 backend, ViewGroup containerView) {
        this.backend = backend;
        devicesButton = (ToggleButtonUiChangable) containerView.findViewById(R.id.buttonDevices);
        roomsButton = (ToggleButtonUiChangable) containerView.findViewById(R.id.buttonRooms);
        sectionsButton = (ToggleButtonUiChangable) containerView.findViewById(R.id.buttonSections);
        // All four ids must exist in containerView. A missing one leaves a null field, and
        // registering the listener below then throws NullPointerException.
        zonesButton = (ToggleButtonUiChangable) containerView.findViewById(R.id.buttonZones);

        devicesButton.setOnCheckedChangeListener(checkedListener);
        roomsButton.setOnCheckedChangeListener(checkedListener);
        sectionsButton.setOnCheckedChangeListener(checkedListener);
        zonesButton.setOnCheckedChangeListener(checkedListener);


        rangeButtons.add(devicesButton);
        rangeButtons.add(roomsButton);
        rangeButtons.add(sectionsButton);
        rangeButtons.add(zonesButton);
    }


    /**
     * Every button is reset before the switch, so afterwards exactly one is checked and
     * non-clickable. A range with no case, such as HOME, leaves all four unchecked and clickable.
     */
    public void selectRange(ControlRange range) {
        // odchaczamy wszystko
        devicesButton.setCheckedFromCode(false);
        roomsButton.setCheckedFromCode(false);
        sectionsButton.setCheckedFromCode(false);
        zonesButton.setCheckedFromCode(false);

        devicesButton.setClickable(true);
        roomsButton.setClickable(true);
        sectionsButton.setClickable(true);
        zonesButton.setClickable(true);

        // zaznaczamy odpowiednio
        switch (range) {
            case DEVICE:
                devicesButton.setCheckedFromCode(true);
                devicesButton.setClickable(false);
                break;
            case ROOM:
                roomsButton.setCheckedFromCode(true);
                roomsButton.setClickable(false);
                break;
            case SECTION:
                sectionsButton.setCheckedFromCode(true);
                sectionsButton.setClickable(false);
                break;
            case ZONE:
                zonesButton.setCheckedFromCode(true);
                zonesButton.setClickable(false);
                break;
        }
    }

    public void setRangeListener(ZoneRangeListener listener) {
        this.listener = listener;
    }

    public interface ZoneRangeListener {
        void onCheckedChange(ControlRange range);
    }
}
