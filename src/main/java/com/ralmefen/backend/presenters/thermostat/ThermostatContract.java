/*
 * The thermostat screen: the view shows the device, its room, battery, mode, schedule and the
 * slider; the presenter reads the device and sends the user's settings to the Home Center.
 */
package com.ralmefen.backend.presenters.thermostat;

import android.text.SpannableStringBuilder;

import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.customViews.thermostat_status.ThermostatStatus;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.heating_zone.HeatingZone;

import java.util.List;

public interface ThermostatContract {

    /**
     * Implemented by the screen. The presenter calls these from its loading, refresh and request
     * code, and the room-change results arrive asynchronously.
     */
    interface ThermostatView {
        void setDeviceName(String name);

        void setRoomName(String name);

        void setBatteryInfo(SpannableStringBuilder text, ThermostatData.BatteryLevel batteryLevel);

        void setLocalProtectionOn(boolean isOn);

        void setMode(ThermostatData.Mode mode);

        void setScheduleName(String name);

        /**
         * Shown when the room has no heating zone yet; setScheduleNameDash is for a device without
         * a room.
         */
        void setScheduleNameToCreate();

        void setScheduleNameDash();

        void setCurrentStage(String name);

        void setNextStage(String name);

        void setChangeIn(String changeIn);

        void setNextTemperature(String degree);

        /**
         * Makes the schedule name open the schedule.
         */
        void refreshDevices();

        /**
         * The presenter passes true for hasDecimalValues in Celsius and the lowest and highest
         * plain temperature options as the range. In thermostatMode it passes a setpoint level: 31
         * for full heat, 0 for off, -1 for none.
         */
        void setSliderValues(boolean hasDecimalValues, float maxValue, float minValue, float currentValue, float desiredValue, int thermostatMode, String degree);

        void setThermostatStatus(ThermostatStatus thermostatStatus);

        void setTimeButtonLabel(ThermostatTimeInfo label);

        /**
         * currentItem is an index into selectionItems.
         */
        void showTimePicker(String title, List<SelectionItem> selectionItems, int currentItem);

        void startColorAnimation(int secondsDuration, int animateColor, int color);

        void stopColorAnimation();

        /**
         * The slider has not moved for a while.
         */
        void onSliderTouchEnd();

        void openAddSchedule(Room room);

        void openEditSchedule(Room room, HeatingZone heatingZone);

        /**
         * The user's pick comes back through Presenter.changeRoom, and onRoomChanged or
         * onRoomChangeError reports the move.
         */
        void showRoomSelection(List<SelectionItem> selectionItems);

        void onRoomChanged();

        void onRoomChangeError();
    }

    /**
     * D is what init takes; ThermostatPresenter takes ThermostatData.
     */
    interface Presenter<D> {
        void init(D data);

        void loadDevice();

        void refreshView();

        void onSliderMoving();

        /**
         * isMax and isMin mark the slider's full-heat and off ends rather than a temperature.
         */
        void setTemperature(Float temperature, boolean isMax, boolean isMin);

        void onTimeButtonClicked();

        void saveTime(TimeItem timeItem, Float temperature, boolean isMax, boolean isMin);

        void setLocalProtection(Boolean isOn);

        void onScheduleClicked();

        void changeRoom(SelectionItem selectionItem);

        /**
         * Receives the slider's last position, so a value not yet sent can still go out.
         */
        void onViewDetached(Float temperature, boolean isMax, boolean isMin);
    }
}
