/*
 * A thermostat control that shows the current and target temperature, the mode and the
 * manual-override time, and sends the user's choices back to the device. `initLayout` must run
 * once `device` and the views are set. It picks the temperature bounds, builds the temperature,
 * time and mode option lists and wires the mode button. Clicks open selection dialogs, and each
 * callback updates local state and views before calling the device's send method. `update`
 * redraws from the device model, choosing its steps by range and by thermostat subtype.
 */
package com.ralmefen.backend.baseControls;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.ButtonSelection;
import com.ralmefen.backend.customViews.ThermostatTemperature;
import com.ralmefen.backend.customViews.dialogSelection.LabeledIntItem;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.thermostat.DanfossThermostat;
import com.ralmefen.backend.model.thermostat.ModeThermostat;
import com.ralmefen.backend.model.thermostat.SetpointModeThermostat;
import com.ralmefen.backend.model.thermostat.Thermostat;
import com.ralmefen.logging.Logger;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseControlThermostat extends BaseControl {
    protected ImageView icon;
    protected TextView nameText;
    protected TextView temperatureText;
    protected TextView subtitleText;
    protected TextView timeText;
    protected TextView stateText;
    protected TextView targetLevelText;
    protected TextView statusText;
    protected TextView manualTimeText;
    protected ButtonSelection modeButton;
    protected ButtonSelection timeButton;
    protected ThermostatTemperature temperatureView;
    protected Room room;
    protected Thermostat device;
    protected ViewGroup container;
    protected ViewGroup climateContainer;
    protected Placement placement;
    protected ControlRange range = ControlRange.UNDEFINED;
    protected String unit;
    protected Integer mode;
    protected Double targetLevel;
    protected long manualTime;
    /**
     * These bounds are static, so every instance shares them. Whichever instance ran `initLayout`
     * most recently decides the values for all.
     */
    private static int minTemp = 4;   //minimal temperature for celsius degrees
    private static int maxTemp = 28;  //maximal temperature for celsius degrees

    /**
     * The temperature and time lists are replaced wholesale by the device's own lists in
     * `loadTemperatureOptions` and `loadTimeOptions`. The mode list is cleared and refilled in
     * place.
     */
    protected List<SelectionItem> temperatureOptions = new ArrayList<>();
    protected List<SelectionItem> timeOptions = new ArrayList<>();
    protected List<SelectionItem> modeOptions = new ArrayList<>();

    /**
     * Handles a choice from the temperature dialog, which must deliver a `NumericItem`. The stored
     * target is set first, then the dial's target marker, and finally the value is sent to the
     * device.
     */
    protected SelectionListener temperatureCallback = new SelectionListener() {
        @Override
        public void onResponse(SelectionItem selectedItem) {
            Logger.debug("selected value: " + selectedItem.getClass());
            setTargetLevel((double) ((NumericItem) selectedItem).getFloatValue());
            temperatureView.setTargetValue(((NumericItem) selectedItem).getFloatValue().floatValue());
            device.sendTargetLevel(((NumericItem) selectedItem).getFloatValue());
        }
    };

    protected View.OnClickListener temperatureClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog opens with the item at the device's current temperature position already
            // selected.
            activity.getDialogManager().showSelection(device.getName(), temperatureOptions, getTemperaturePosition(), temperatureCallback);
            Analytics.getInstance().logEvent("Thermostat Temperature Select");
        }
    };
    /**
     * Handles a choice from the time dialog, which must deliver a `TimeItem`. The offset time is
     * shown as remaining time before it is sent to the device.
     */
    protected SelectionListener timeCallback = new SelectionListener() {
        @Override
        public void onResponse(SelectionItem selectedItem) {
            Logger.debug("time change callback: " + selectedItem);
            setManualTime(((TimeItem) selectedItem).getOffsetTime());
            device.sendManualTime(((TimeItem) selectedItem).getOffsetTime());
        }
    };

    protected View.OnClickListener timeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.getDialogManager().showSelection(device.getName(), timeOptions, getTimePosition(), timeCallback);
            Analytics.getInstance().logEvent("Thermostat Time Select");
        }
    };

    /**
     * Room scope leaves `device` null. A subclass must assign it before `initLayout` or `update`
     * run, since both read it.
     */
    public BaseControlThermostat(App2 activity, Room room) {
        super(activity);
        this.room = room;
        range = ControlRange.ROOM;
    }

    public BaseControlThermostat(App2 activity, Thermostat device) {
        super(activity);
        this.device = device;
        setDevice(device);
        range = ControlRange.DEVICE;
    }

    protected void initLayout() {
        this.unit = ControllerInfo.getTemperatureUnitLabel();

        // The bounds depend on the model and the unit. For a `SetpointModeThermostat` in
        // Fahrenheit they become 39 to 86, and in Celsius 5 to 30. Other models get 39 to 82 or 4
        // to 28.
        if (device instanceof SetpointModeThermostat) {
            if (ControllerInfo.isFahrenheit()) {
                minTemp = 39;
                maxTemp = 86;
            } else {
                minTemp = 5;
                maxTemp = 30;
            }
        } else {
            if (ControllerInfo.isFahrenheit()) {
                minTemp = 39;
                maxTemp = 82;
            } else {
                minTemp = 4;
                maxTemp = 28;
            }
        }

        loadTemperatureOptions();
        loadTimeOptions();
        loadModeOptions();

        // The mode button is optional in the layout, so the click handler is attached only when
        // the button exists.
        if (modeButton != null) {
            modeButton.setOnClickListener(view -> showModeDialog(view));
        }
    }

    private SelectionListener modeCallback = selectedItem -> onModeSelected(selectedItem);

    private void onModeSelected(SelectionItem selectedItem) {
        LabeledIntItem selectedMode = (LabeledIntItem) selectedItem;
        selectMode(selectedMode.getValue());
    }

    private void showModeDialog(View view) {
        // When the device reports no modes, a toast is shown instead of an empty dialog. Otherwise
        // the dialog always opens with the first mode selected, whatever the current mode is.
        if (modeOptions.isEmpty()) {
            BaseApplication.getInstance().showToast(R.string.thermostat_no_modes_available).show();
        } else {
            activity.getDialogManager().showSelection(device.getName(), modeOptions, 0, modeCallback);
            Analytics.getInstance().logEvent("Thermostat Mode Select");
        }
    }

    protected void loadTemperatureOptions() {
        temperatureOptions = device.getTemperatureOptions();
    }

    protected void loadTimeOptions() {
        timeOptions = device.getTimeOptions();
    }

    protected void loadModeOptions() {
        // Clearing first means a repeated `initLayout` rebuilds the list rather than appending
        // duplicate modes. Each item pairs the mode id with its display name.
        modeOptions.clear();
        for (Integer modeId : device.getModeIds()) {
            modeOptions.add(new LabeledIntItem(modeId.intValue(), device.getModeName(modeId.intValue())));
        }
    }

    @Override
    public void update() {
        BaseApplication.ignoreHcLog("BaseControlThermostat UPDATE");
        // Room scope shows the room name, the section name and the room icon. Device scope shows
        // the device name, its room and the device icon.
        if (range == ControlRange.ROOM) {
            updateRoomAndIcon();
        } else {
            updateRoomLabel();
            IconDevice.setIcon(device.getIconSet(), device.getType(), device.getValue(), icon, activity, false);
        }

        if (temperatureText != null) {
            DecimalFormat df = new DecimalFormat("#.##");
            df.setRoundingMode(RoundingMode.HALF_UP);

            double value = device.getCurrentTemperature();
            String unit = ControllerInfo.getTemperatureUnitLabel();

            temperatureText.setText(df.format(value) + unit);
        }

        // Each block runs only for the thermostat subtypes that have that feature. A model that is
        // none of the named subtypes gets only the header and temperature updates.
        if (device instanceof SetpointModeThermostat || device instanceof ModeThermostat) {
            updateModeButton();
        }

        if (device instanceof SetpointModeThermostat || device instanceof DanfossThermostat) {
            targetLevel = device.getTargetLevel();
            setTargetLevel(device.getTargetLevel());

            if (manualTimeText != null) {
                manualTimeText.setText(this.device.getManualTimeText());
            }
        }

        if (device instanceof DanfossThermostat) {
            // The log multiplies by 1000 to build a `Date`, which treats the manual time as
            // seconds.
            Date date = new Date(device.getManualTime() * 1000L);
            BaseApplication.ignoreHcLog("manual time: " + device.getManualTime() + "date: " + date.toString());
            manualTime = device.getManualTime();
            setManualTime(device.getManualTime());
        }

        // The dial shows both the measured temperature and the target level.
        if (temperatureView != null) {
            temperatureView.setCurrentValue(device.getCurrentTemperature().doubleValue());
            temperatureView.setTargetValue(device.getTargetLevel());
        }
    }

    protected void updateModeButton() {
        if (modeButton != null) {
            modeButton.setText(Integer.valueOf(device.getModeName(device.getMode().intValue())));
        }

        // Stores the current mode even when there is no mode button.
        mode = device.getMode();
    }

    /**
     * Looks up the views of a subclass's layout; does nothing here.
     */
    public void bindViews() {
    }

    /**
     * Draws the control from the device.
     */
    @Override
    public void refresh() {
        update();
    }

    /**
     * Does nothing here. Subclasses that display the target level override it, and both dialog
     * callbacks and `update` route through it.
     */
    protected void setTargetLevel(Double value) {
    }

    protected void updateRoomLabel() {
        super.updateDevice(device);
        nameText.setText(device.getName());

        if (subtitleText != null) {
            // A room missing from the map is only reported to the crash reporter. In that case the
            // room label keeps its old text.
            SparseArray<Room> rooms = HomeCenterState.getInstance().getGroupsById();
            Room room = rooms.get(device.getRoomId());

            if (room == null) {
                App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlThermostat updateDevice room == null, rooms size: " + rooms.size()));
            } else {
                subtitleText.setText(room.getName());
            }
        }
    }

    protected void updateRoomAndIcon() {
        if (nameText != null) nameText.setText(room.getName());

        if (subtitleText != null) {
            // The room label shows the room's section. The section is found in `getRoomsById` by
            // the room's section id and cast to `Section`.
            Section group = HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId().intValue());
            subtitleText.setText(group.getName());
        }

        if (icon != null) {
            Icon.setRoomIcon(room.getIcon(), icon, activity);
        }

        // The container is hidden while the thermostat is dead and shown again once it responds.
        if (container != null) {
            if (device.isDead()) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes an absolute end time and shows the time remaining until it. For example, with an end
     * of 1200 and a current time of 1000, `formatDuration` gets 200. An end at or before now
     * shows "-".
     */
    protected void setManualTime(long target) {
        long time = target - ChangeNotifier.now();

        if (time > 0) {
            setTimeText(ChangeNotifier.formatDuration(time, false));
        } else {
            setTimeText("-");
        }
    }

    /**
     * Writes to both the label and the time button, skipping whichever is absent from the layout.
     */
    protected void setTimeText(String text) {
        if (timeText != null) timeText.setText(text);
        if (timeButton != null) timeButton.setText(text);
    }

    protected int getTemperaturePosition() {
        return device.getTemperaturePosition();
    }

    protected int getTimePosition() {
        return device.getTimePosition();
    }

    /**
     * Updates local state and the mode label before sending, so the view changes without waiting
     * for a device refresh.
     */
    public void selectMode(int newMode) {
        mode = newMode;
        BaseApplication.ignoreHcLog("BaseControlThermostat ON MODE SELECTED !!!: " + newMode);
        modeButton.setText(Integer.valueOf(device.getModeName(newMode)));
        if (stateText != null) stateText.setText(device.getModeName(newMode));
        device.sendMode(mode);
    }

    /**
     * Plain holder for the views of one thermostat row.
     */
    public static class ThermostatViewHolder {
        public TextView nameText;
        public TextView temperatureText;
        public TextView roomText;
        public TextView timeText;
        public TextView modeText;
        public ThermostatTemperature temperatureView;
        public ViewGroup container;
        public ImageView icon;
        public ButtonSelection modeButton;
    }

    @Override
    public int getItemId() {
        return device.getId();
    }
}
