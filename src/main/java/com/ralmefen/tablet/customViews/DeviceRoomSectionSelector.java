/*
 * Makes three toggle buttons (devices, rooms, sections) act as a single-choice range selector and
 * reports the chosen ControlRange to a listener. When the user checks a button, selectRange
 * unchecks the others and locks the chosen one, then the listener is notified. An uncheck reports
 * HOME. Other helpers grey out and lock buttons, re-enable them all, or relabel the devices button
 * as a scenes button.
 */
package com.ralmefen.tablet.customViews;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.customViews.ToggleButtonUiChangable;
import com.ralmefen.tablet.R;

import java.util.ArrayList;

public class DeviceRoomSectionSelector {
    /**
     * Iterated by highlightButton; the constructor fills it in devices, rooms, sections order.
     */
    ArrayList<ToggleButtonUiChangable> rangeButtons = new ArrayList<>();
    App2 backend;
    ToggleButtonUiChangable sectionsButton;
    ToggleButtonUiChangable roomsButton;
    ToggleButtonUiChangable devicesButton;
    SectionRangeListener listener;
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With no listener set, checks are ignored entirely: selectRange is not called and the
            // other buttons keep their state.
            if (listener == null) return;

            // Any uncheck reports the whole-home range; unchecking rooms, for example, sends HOME
            // rather than ROOM.
            if (!isChecked)
                listener.onCheckedChange(ControlRange.HOME);
            else switch (buttonView.getId()) {
                case R.id.buttonSections:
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
            }
        }
    };

    public DeviceRoomSectionSelector(App2 backend, ViewGroup containerView) {
        this.backend = backend;
        devicesButton = (ToggleButtonUiChangable) containerView.findViewById(R.id.buttonDevices);
        roomsButton = (ToggleButtonUiChangable) containerView.findViewById(R.id.buttonRooms);
        sectionsButton = (ToggleButtonUiChangable) containerView.findViewById(R.id.buttonSections);

        devicesButton.setOnCheckedChangeListener(checkedListener);
        roomsButton.setOnCheckedChangeListener(checkedListener);
        sectionsButton.setOnCheckedChangeListener(checkedListener);

        rangeButtons.add(devicesButton);
        rangeButtons.add(roomsButton);
        rangeButtons.add(sectionsButton);
    }

    public void setupLabels() {
        String scenes = backend.getResources().getString(R.string.type_scenes);
        // The devices button is reused for scenes. Its on, off and current text all become the
        // scenes label, and it alone is shown highlighted.
        ToggleButtonUiChangable scenesButton = devicesButton;
        scenesButton.setTextOff(scenes);
        scenesButton.setTextOn(scenes);
        scenesButton.setText(scenes);
        highlightButton(scenesButton);
    }

    private void highlightButton(ToggleButtonUiChangable button) {
        // Uses equals, so the passed button turns white and the rest turn grey. Every button in
        // the list, including the highlighted one, ends up non-clickable.
        for (ToggleButtonUiChangable rangeButton : rangeButtons)
            if (!rangeButton.equals(button)) {
                rangeButton.setTextColor(Color.GRAY);
                rangeButton.setClickable(false);
            } else {
                button.setTextColor(Color.WHITE);
                rangeButton.setClickable(false);
            }
    }

    public void highlightDevices() {
        highlightButton(devicesButton);
    }

    public void highlightDevicesAgain() {
        highlightButton(devicesButton);
    }

    public void highlightRooms() {
        highlightButton(roomsButton);
    }

    /**
     * Makes all three buttons clickable with white text again, reversing highlightButton and
     * disableAllButtons.
     */
    public void enableAllButtons() {
        enableButton(devicesButton);
        enableButton(roomsButton);
        enableButton(sectionsButton);
    }

    private void enableButton(ToggleButtonUiChangable button) {
        button.setClickable(true);
        button.setTextColor(Color.WHITE);
    }

    public void disableAllButtons() {
        disableButton(devicesButton);
        disableButton(roomsButton);
        disableButton(sectionsButton);
    }

    private void disableButton(ToggleButtonUiChangable button) {
        button.setClickable(false);
        button.setTextColor(Color.GRAY);
    }


    /**
     * Clickability is reset for all buttons before the switch so that only the newly chosen button
     * is locked. A locked, checked button cannot be tapped to uncheck it. A range outside DEVICE,
     * ROOM and SECTION, such as HOME, leaves every button unchecked and clickable.
     */
    public void selectRange(ControlRange range) {
        // odchaczamy wszystko
        devicesButton.setCheckedFromCode(false);
        roomsButton.setCheckedFromCode(false);
        sectionsButton.setCheckedFromCode(false);

        devicesButton.setClickable(true);
        roomsButton.setClickable(true);
        sectionsButton.setClickable(true);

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
        }
    }

    public void setRangeListener(SectionRangeListener listener) {
        this.listener = listener;
    }

    public interface SectionRangeListener {
        void onCheckedChange(ControlRange range);
    }
}
