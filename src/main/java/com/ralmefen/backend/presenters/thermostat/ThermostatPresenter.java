/*
 * Drives the thermostat screen for one thermostat device of HomeCenterState. loadDevice shows the
 * device's name, room, battery, local protection, mode and the schedule of its room's heating
 * zone, then refreshView sets the slider, the status and the time button from the device; the
 * slider keeps the user's last setting until the device reports it. The user's settings go to the
 * Home Center as device actions: the set temperature, or for the HC's own thermostat head the off
 * and full-heat levels, the end time of a manual setting and the local protection. While the
 * slider moves, the view is told once it has rested for two seconds, so it can show the device's
 * state again. A thermostat without a room is first moved to a room the user
 * picks; with a room, the schedule click opens its zone's schedule, or the page creating one.
 */
package com.ralmefen.backend.presenters.thermostat;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.customViews.thermostat_status.DoubleStatus;
import com.ralmefen.backend.customViews.thermostat_status.ScheduleStatus;
import com.ralmefen.backend.customViews.thermostat_status.SimpleStatus;
import com.ralmefen.backend.customViews.thermostat_status.ThermostatStatus;
import com.ralmefen.backend.customViews.thermostat_status.TimedStatus;
import com.ralmefen.backend.heating.ZoneSource;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.model.heating_zone.HeatingZoneWrapper;
import com.ralmefen.backend.model.heating_zone.ScheduleStagePair;
import com.ralmefen.backend.model.heating_zone.heating_zone_properties.HeatingZoneProperties;
import com.ralmefen.backend.model.thermostat.RalmefenThermostat;
import com.ralmefen.backend.model.thermostat.Thermostat;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.ralmefen.dispatch.requests.MoveDeviceRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ThermostatPresenter implements ThermostatContract.Presenter<ThermostatData> {

    /**
     * Quiet time after the last onSliderMoving before the view hears onSliderTouchEnd.
     */
    private static final long SLIDER_REST_MS = 2000;
    /**
     * Battery percent at or below which the RED level is shown: 20 is RED, 21 is GREEN.
     */
    private static final int LOW_BATTERY = 20;

    private ThermostatContract.ThermostatView view;
    private ThermostatData data;
    /** The setting the user sent last, shown until the device reports it. */
    private Float chosen;
    /**
     * Whether chosen stands for the full-heat or the off end; when both are set, full heat wins in
     * refreshView.
     */
    private boolean chosenMax, chosenMin;
    /**
     * Bound to the main looper, so sliderRested runs on the UI thread that owns the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs later from the handler, so it checks that a view is attached.
     */
    private final Runnable sliderRested = () -> {
        if (view != null) view.onSliderTouchEnd();
    };

    /**
     * attachView and init must both come before loadDevice and the other calls that use the view,
     * since those call it without a null check.
     */
    public void attachView(ThermostatContract.ThermostatView view) {
        this.view = view;
    }

    @Override
    public void init(ThermostatData data) {
        // Until this is set, getThermostat returns null and the methods that look up the device
        // return early.
        this.data = data;
    }

    @Override
    public void loadDevice() {
        Thermostat thermostat = getThermostat();
        // A missing id or a device that is not a thermostat leaves the screen untouched.
        if (thermostat == null) return;
        view.setDeviceName(thermostat.getName());
        Room room = thermostat.getRoom();
        view.setRoomName(room != null ? room.getName() : "");
        showBattery(thermostat);
        view.setLocalProtectionOn(isLocalProtectionOn(thermostat));
        view.setMode(getMode(thermostat));
        showSchedule(room);
        // The slider, status and time button are set by refreshView, which can also be called on
        // its own to update just those.
        refreshView();
    }

    @Override
    public void refreshView() {
        Thermostat thermostat = getThermostat();
        if (thermostat == null) return;
        // Seeded so the first plain option sets both. OFF and MAX items are skipped, so a Ralmefen
        // head still gets a temperature range, such as 4 to 28 with the base Celsius options.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (SelectionItem option : thermostat.getTemperatureOptions()) {
            NumericItem item = (NumericItem) option;
            if (item.hasSpecialValue()) continue;
            min = Math.min(min, item.getFloatValue());
            max = Math.max(max, item.getFloatValue());
        }
        Double current = thermostat.getCurrentTemperature();
        // -1 means no special level; a Ralmefen head passes its dial position, such as 31 at full
        // heat.
        int level = thermostat instanceof RalmefenThermostat ? ((RalmefenThermostat) thermostat).getSetpointLevel() : -1;
        float target = thermostat.getTargetLevel().floatValue();
        // Once the device reports what was sent, the user's choice is dropped. After sending 21.5
        // while the device still says 20, the slider keeps 21.5 until targetLevel reads 21.5.
        if (chosen != null && !differs(thermostat, chosen, chosenMax, chosenMin)) chosen = null;
        if (chosen != null) {
            target = chosen;
            // The level follows the choice rather than the device, so a chosen plain temperature
            // shows -1 even while the head still reads 0 or 31.
            level = chosenMax ? RalmefenThermostat.LEVEL_MAX : chosenMin ? RalmefenThermostat.LEVEL_OFF : -1;
        }
        // Decimals are shown only in Celsius, matching its half-degree steps against whole
        // Fahrenheit degrees; a missing current temperature shows as 0.
        view.setSliderValues(!ControllerInfo.isFahrenheit(), max, min, current == null ? 0f : current.floatValue(),
                target, level, ControllerInfo.getTemperatureUnitLabel());
        view.setThermostatStatus(getStatus(thermostat));
        view.setTimeButtonLabel(getTimeInfo(thermostat));
    }

    @Override
    public void onSliderMoving() {
        // Removing before posting restarts the two seconds on each move, so onSliderTouchEnd fires
        // once, two seconds after the last move.
        handler.removeCallbacks(sliderRested);
        handler.postDelayed(sliderRested, SLIDER_REST_MS);
    }

    @Override
    public void setTemperature(Float temperature, boolean isMax, boolean isMin) {
        Thermostat thermostat = getThermostat();
        if (thermostat == null) return;
        // Sending cancels the rest notice, so onSliderTouchEnd does not follow a setting already
        // sent.
        handler.removeCallbacks(sliderRested);
        // Remembered before sending, so refreshView shows it until the device reports it.
        chosen = temperature;
        chosenMax = isMax;
        chosenMin = isMin;
        // Only a Ralmefen head has off and full-heat levels, and it gets setSetpointLevel with 31
        // or 0. Any other thermostat gets the temperature even when isMax or isMin is set.
        if ((isMax || isMin) && thermostat instanceof RalmefenThermostat) {
            String level = String.valueOf(isMax ? RalmefenThermostat.LEVEL_MAX : RalmefenThermostat.LEVEL_OFF);
            ServiceLocator.getInstance().getApiClient().execute(new DeviceCommand(thermostat.getId(), "setSetpointLevel", level));
        } else {
            thermostat.setTemperature(temperature);
        }
    }

    @Override
    public void onTimeButtonClicked() {
        Thermostat thermostat = getThermostat();
        if (thermostat == null) return;
        view.stopColorAnimation();
        // The picker starts at the first manual time covering what is left: 50 minutes left
        // selects the one-hour entry, index 1, and no running setting selects index 0.
        view.showTimePicker(thermostat.getName(), thermostat.getTimeItems(true), thermostat.getTimeItemIndex());
    }

    @Override
    public void saveTime(TimeItem timeItem, Float temperature, boolean isMax, boolean isMin) {
        Thermostat thermostat = getThermostat();
        if (thermostat == null) return;
        // The temperature goes first, then the time. Thermostat.setTime turns the seconds into an
        // end time of now plus the duration, or sends 0 to end the manual setting.
        setTemperature(temperature, isMax, isMin);
        thermostat.setTime(timeItem.getTimeOrZero());
    }

    @Override
    public void setLocalProtection(Boolean isOn) {
        Thermostat thermostat = getThermostat();
        // Nothing is sent when the device's localProtection already matches; the command carries
        // "1" or "0".
        if (thermostat == null || isOn == isLocalProtectionOn(thermostat)) return;
        ServiceLocator.getInstance().getApiClient().execute(new DeviceCommand(thermostat.getId(), "setLocalProtection", isOn ? "1" : "0"));
    }

    @Override
    public void onScheduleClicked() {
        Thermostat thermostat = getThermostat();
        if (thermostat == null) return;
        Room room = thermostat.getRoom();
        // With no room there is no zone to show, so the user first picks one of the Home Center's
        // rooms, and changeRoom takes the pick.
        if (room == null) {
            List<SelectionItem> rooms = new ArrayList<>();
            SparseArray<Room> groups = HomeCenterState.getInstance().getGroupsById();
            for (int i = 0; i < groups.size(); i++) rooms.add(new RoomItem(groups.valueAt(i)));
            view.showRoomSelection(rooms);
            return;
        }
        // The zone is looked up by room id: an existing one is edited, otherwise a new schedule is
        // created for the room.
        HeatingZone zone = ServiceLocator.getInstance().getStatusTracker().findHeatingZone(room.getRoomId());
        if (zone != null) view.openEditSchedule(room, zone);
        else view.openAddSchedule(room);
    }

    @Override
    public void changeRoom(SelectionItem selectionItem) {
        final Thermostat thermostat = getThermostat();
        if (thermostat == null) return;
        // The item must be one of the RoomItems that onScheduleClicked listed.
        final Room target = ((RoomItem) selectionItem).room;
        // The local model changes only after the Home Center confirms the move.
        ServiceLocator.getInstance().getApiClient().execute(new MoveDeviceRequest(thermostat.getId(), target.getRoomId()), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String response) {
                Room from = thermostat.getRoom();
                // A device already in a room is moved through HomeCenterState; one without a room
                // is only added to the target's device list and given its room id.
                if (from != null) {
                    HomeCenterState.getInstance().moveDevice(thermostat, from.getRoomId(), target.getRoomId());
                } else {
                    target.getDevices().add(thermostat);
                    thermostat.setRoomId(target.getRoomId());
                }
                // Checked because the reply arrives asynchronously.
                if (view != null) view.onRoomChanged();
            }

            @Override
            public void onFailure(ApiError error) {
                if (view != null) view.onRoomChangeError();
            }
        });
    }

    /**
     * A slider position the device does not hold yet is sent before the screen goes.
     */
    @Override
    public void onViewDetached(Float temperature, boolean isMax, boolean isMin) {
        // Cancels the rest notice so it does not reach a screen that is leaving.
        handler.removeCallbacks(sliderRested);
        view.stopColorAnimation();
        Thermostat thermostat = getThermostat();
        if (thermostat == null) return;
        // Compares with what the device reports, not with chosen, so nothing is sent for a
        // position the device already holds.
        if (differs(thermostat, temperature, isMax, isMin)) setTemperature(temperature, isMax, isMin);
    }

    /**
     * Whether the device does not hold this slider position yet.
     */
    private static boolean differs(Thermostat thermostat, Float temperature, boolean isMax, boolean isMin) {
        // For a head, a full-heat or off position differs unless the level is 31 or 0. A plain
        // temperature differs while the level is 31 or 0, or when the target is more than 0.01
        // away, so slider 22 against a head at 31 differs even if targetLevel reads 22.
        if (thermostat instanceof RalmefenThermostat) {
            int level = ((RalmefenThermostat) thermostat).getSetpointLevel();
            return isMax ? level != RalmefenThermostat.LEVEL_MAX : isMin ? level != RalmefenThermostat.LEVEL_OFF
                    : level == RalmefenThermostat.LEVEL_MAX || level == RalmefenThermostat.LEVEL_OFF
                    || Math.abs(thermostat.getTargetLevel() - temperature) > 0.01;
        }
        // The 0.01 tolerance keeps float rounding of the slider value from counting as a change.
        return Math.abs(thermostat.getTargetLevel() - temperature) > 0.01;
    }

    private Thermostat getThermostat() {
        if (data == null) return null;
        // Looked up in HomeCenterState on each call, so every method sees the current entry; a
        // missing or non-thermostat device gives null.
        Device device = HomeCenterState.getInstance().getPluginsById().get(data.getDeviceId());
        return device instanceof Thermostat ? (Thermostat) device : null;
    }

    private void showBattery(Thermostat thermostat) {
        // A missing batteryLevel gives -1, which shows empty text with the GREEN level.
        int battery = ((JSONObject) thermostat.getProperties()).optInt("batteryLevel", -1);
        if (battery < 0) {
            view.setBatteryInfo(new SpannableStringBuilder(), ThermostatData.BatteryLevel.GREEN);
            return;
        }
        String text = BaseApplication.getContext().getString(R.string.thermostat_battery_level, battery);
        view.setBatteryInfo(new SpannableStringBuilder(text),
                battery <= LOW_BATTERY ? ThermostatData.BatteryLevel.RED : ThermostatData.BatteryLevel.GREEN);
    }

    private static boolean isLocalProtectionOn(Thermostat thermostat) {
        String value = ((JSONObject) thermostat.getProperties()).optString("localProtection");
        // Only "1" or "true" count as on; a missing property reads as empty and is off.
        return "1".equals(value) || "true".equals(value);
    }

    /**
     * The schedule of the room's zone: at once when the status tracker keeps the zones, otherwise
     * once its load brings them.
     */
    private void showSchedule(final Room room) {
        if (room == null) {
            view.setScheduleNameDash();
        } else {
            // Errors are ignored, leaving the schedule fields as they were.
            ServiceLocator.getInstance().getStatusTracker().loadHeatingZones(true, new ZoneSource.Listener() {
                @Override
                public void onLoaded(List<HeatingZone> items) {
                    showZone(ServiceLocator.getInstance().getStatusTracker().findHeatingZone(room.getRoomId()));
                }

                @Override
                public void onError() {
                }
            });
        }
        // Called whether or not there is a room, right after the zone load starts.
        view.refreshDevices();
    }

    private void showZone(HeatingZone zone) {
        if (zone == null) {
            view.setScheduleNameToCreate();
        } else {
            view.setScheduleName(zone.getName());
            // Stage details appear only when some day of the zone has a schedule; with no current
            // stage pair, only the name is set.
            if (hasSchedule(zone)) {
                ScheduleStagePair stages = new HeatingZoneWrapper(zone).getScheduleStagesNow();
                if (stages == null) return;
                view.setCurrentStage(stages.getCurrent().getText());
                view.setNextStage(stages.getNext().getText());
                view.setChangeIn(stages.getCurrent().getEndText(BaseApplication.getContext()));
                view.setNextTemperature(stages.getNext().getTemperature());
            }
        }
    }

    private static boolean hasSchedule(HeatingZone zone) {
        // True at the first day of HeatingZoneProperties.DAYS that has an entry.
        for (String day : HeatingZoneProperties.DAYS) {
            if (zone.getProperties().getDay(day) != null) return true;
        }
        return false;
    }

    private static ThermostatData.Mode getMode(Thermostat thermostat) {
        if (thermostat instanceof RalmefenThermostat) {
            // An unrecognised scheduleState already reads as SCHEDULE here. TIME_SETTING,
            // SCHEDULE_TIME_SETTING, HOLD and SCHEDULE_MANUAL all map to MANUAL.
            switch (((RalmefenThermostat) thermostat).getScheduleState()) {
                case SCHEDULE:
                    return ThermostatData.Mode.SCHEDULE;
                case SCHEDULE_VACATION:
                    return ThermostatData.Mode.VACATION;
                default:
                    return ThermostatData.Mode.MANUAL;
            }
        }
        // Other thermostats are manual only while their manualTime end lies in the future: now+600
        // gives MANUAL and 0 gives SCHEDULE.
        return thermostat.getManualTime() > now() ? ThermostatData.Mode.MANUAL : ThermostatData.Mode.SCHEDULE;
    }

    private static ThermostatStatus getStatus(Thermostat thermostat) {
        if (!(thermostat instanceof RalmefenThermostat)) {
            return thermostat.getManualTime() > now()
                    ? new TimedStatus(ThermostatStatus.Type.MANUAL, thermostat.getManualTime())
                    : new SimpleStatus(ThermostatStatus.Type.SCHEDULE);
        }
        RalmefenThermostat head = (RalmefenThermostat) thermostat;
        // The off level takes precedence over the schedule state and shows both schedule and
        // manual, ending at manualTime.
        if (head.getSetpointLevel() == RalmefenThermostat.LEVEL_OFF) {
            return new DoubleStatus(ThermostatStatus.Type.SCHEDULE, ThermostatStatus.Type.MANUAL, head.getManualTime());
        }
        switch (head.getScheduleState()) {
            case TIME_SETTING:
                return new TimedStatus(ThermostatStatus.Type.MANUAL, head.getManualTime());
            case SCHEDULE_TIME_SETTING:
                return new DoubleStatus(ThermostatStatus.Type.SCHEDULE, ThermostatStatus.Type.MANUAL, head.getManualTime());
            case HOLD:
                return new SimpleStatus(ThermostatStatus.Type.HOLD);
            // SCHEDULE_MANUAL times its manual status by scheduleTime rather than manualTime.
            case SCHEDULE_MANUAL:
                return new TimedStatus(ThermostatStatus.Type.MANUAL, head.getScheduleTime());
            case SCHEDULE_VACATION:
                return new SimpleStatus(ThermostatStatus.Type.VACATION);
            // SCHEDULE, and any unrecognised state, shows the schedule with scheduleTime.
            default:
                return new ScheduleStatus(head.getScheduleTime());
        }
    }

    private static ThermostatTimeInfo getTimeInfo(Thermostat thermostat) {
        long end = thermostat.getManualTime();
        if (thermostat instanceof RalmefenThermostat) {
            RalmefenThermostat head = (RalmefenThermostat) thermostat;
            // Hold has no end, so its label carries 0.
            if (head.isHold()) return new ThermostatTimeInfo(ThermostatTimeInfo.Type.HOLD, 0);
            // As in getStatus, SCHEDULE_MANUAL ends at scheduleTime.
            if (head.isScheduleManual()) end = head.getScheduleTime();
        }
        // Any end not in the future gives NONE: a manualTime of now+5400 labels TIME with that
        // end, and 0 labels NONE.
        return end > now() ? new ThermostatTimeInfo(ThermostatTimeInfo.Type.TIME, end)
                : new ThermostatTimeInfo(ThermostatTimeInfo.Type.NONE, 0);
    }

    /**
     * Seconds, the unit of manualTime and scheduleTime.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Wraps a Room for showRoomSelection; changeRoom reads the room back from it.
     */
    private static class RoomItem implements SelectionItem {
        private final Room room;

        RoomItem(Room room) {
            this.room = room;
        }

        @Override
        public String toString() {
            return room.getName();
        }
    }
}
