/*
 * A dashboard tile that shows one breach sensor: its name, room, icon and the time since it was
 * last breached. The tile can cover one device, a room, a section or the whole home, and the
 * constructor records which as `range`. For the last three it loads the matching device list with
 * `setDevices` and re-reads the device by id on every `update`. Visibility callbacks start and
 * stop change notifications. `onHidden` clears `attached` and removes the listener, and `onShown`
 * redraws only while `attached` is still set.
 */
package com.ralmefen.backend.baseControls;

import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.BreachSensor;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

public abstract class BaseControlSensorWidget extends BaseControl implements ChangeNotifier.ChangeListener {
    protected TextView title;
    protected TextView nameText;
    protected TextView roomText;
    protected TextView timeText;
    protected ImageView icon;
    protected com.ralmefen.backend.model.Device device;
    protected Room room;
    protected Section section;
    protected ControlRange range;
    protected Placement placement;
    /**
     * Outside `DEVICE` range: the sensor shown, the one of `devices` breached last.
     */
    protected int deviceId;
    protected boolean attached;

    /**
     * Device scope: the device is known from the start, so `update` draws it directly and never
     * looks it up again.
     */
    public BaseControlSensorWidget(App2 activity, com.ralmefen.backend.model.Device device) {
        super(activity);
        this.device = device;
        setDevice(device);
        range = ControlRange.DEVICE;
    }

    /**
     * Room scope: `device` stays null here. `update` later fills it with the sensor breached last
     * before drawing.
     */
    public BaseControlSensorWidget(App2 activity, Room room) {
        super(activity);
        this.room = room;
        // 24: device type of the sensors shown by this widget
        setDevices(HomeCenterState.getInstance().getApiClient().filterByType(room, 24));
        range = ControlRange.ROOM;
    }

    public BaseControlSensorWidget(App2 activity, Section section) {
        super(activity);
        this.section = section;
        setDevices(HomeCenterState.getInstance().getApiClient().filterByType(section, 24));
        range = ControlRange.SECTION;
    }

    /**
     * Home scope: the device list is built from every plugin known to `HomeCenterState`, using the
     * same type filter as the room and section constructors.
     */
    public BaseControlSensorWidget(App2 activity) {
        super(activity);
        setDevices(HomeCenterState.getInstance().getApiClient().filterByType(HomeCenterState.getInstance().getPluginsById(), 24));
        range = ControlRange.HOME;
    }

    /**
     * Subscribes to the shared change notifier. Every call needs a matching `onHidden`, which
     * removes this listener.
     */
    protected void registerListener() {
        attached = true;
        App2.getInstance().changeNotifier.addListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // `onHidden` runs before `super.onDetachedFromWindow()`, so the listener is already gone
        // while the view is being torn down.
        BaseApplication.ignoreNetLog("ON DETACHED BaseControlSensorWidget");
        onHidden();
        super.onDetachedFromWindow();
    }

    @Override
    public void onHidden() {
        BaseApplication.ignoreNetLog("ON DETACHED CUSTOM BaseControlSensorWidget");
        attached = false;
        App2.getInstance().changeNotifier.removeListener(this);
    }

    @Override
    public void onShown() {
        // After `onHidden` has cleared `attached`, this does nothing until `attached` is set true
        // again.
        if (attached) update();
    }

    @Override
    public void update() {
        // In every range except `DEVICE`, the device is fetched again by id on each update, so a
        // device that was removed arrives as null. `updateRoomOrDevice` then clears the views
        // instead of filling them.
        switch (range) {
            case ROOM:
                device = HomeCenterState.getInstance().getPluginsById().get(latestBreachedId());
                updateRoomView();
                updateRoomOrDevice();
                break;
            case SECTION:
                device = HomeCenterState.getInstance().getPluginsById().get(latestBreachedId());
                updateSectionView();
                updateRoomOrDevice();
                break;
            case HOME:
                device = HomeCenterState.getInstance().getPluginsById().get(latestBreachedId());
                updateHomeView();
                updateRoomOrDevice();
                break;
            case DEVICE:
            default:
                updateDeviceView();
                break;
        }
    }

    private int latestBreachedId() {
        deviceId = 0;
        long latest = 0;
        for (com.ralmefen.backend.model.Device candidate : devices) {
            if (candidate instanceof BreachSensor && ((BreachSensor) candidate).getLastBreached() > latest) {
                latest = ((BreachSensor) candidate).getLastBreached();
                deviceId = candidate.getId();
            }
        }
        return deviceId;
    }

    protected void updateRoomView() {
        title.setText(room.getName());
    }

    private void updateRoomOrDevice() {
        if (device == null) {
            clearViews();
        } else {
            fillDeviceViews();
        }
    }

    protected void updateSectionView() {
        title.setText(section.getName());
    }

    protected void updateHomeView() {
        title.setText(R.string.home_lower_case);
    }

    protected void updateDeviceView() {
        // Only valid in `DEVICE` range, where the constructor set `device`. In the other ranges
        // `device` can be null at this point.
        title.setText(device.getName());
        fillDeviceViews();
    }

    /**
     * Resets the tile to its empty look. The time field shows "-", the same mark `fillDeviceViews`
     * uses for a sensor that was never breached.
     */
    private void clearViews() {
        nameText.setText("");
        roomText.setText("");
        timeText.setText("-");
        icon.setImageDrawable(null);
    }

    private void fillDeviceViews() {
        // Clears the views and returns early when the device's room is missing from the groups
        // map. This lets the unguarded lookup below call `getName()` without a null check.
        if (HomeCenterState.getInstance().getGroupsById().get(device.getRoomId()) == null) {
            clearViews();
            return;
        }

        if (roomText != null) {
            SparseArray<Room> rooms = HomeCenterState.getInstance().getGroupsById();
            Room room = rooms.get(device.getRoomId());

            if (room == null) {
                App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlSensorWidget updateDevice room == null, rooms size: " + rooms.size()));
            } else {
                roomText.setText(room.getName());
            }
        }

        // A custom icon supplies its own drawable. Any other icon is resolved from the device's
        // type, icon set and current value.
        if (device.getIcon() instanceof CustomIcon) {
            icon.setImageDrawable(device.getIcon().getDrawable());
        } else {
            IconDevice.setIcon(device.getIconSet(), device.getType(), device.getValue(), icon, activity, false);
        }

        nameText.setText(device.getName());
        roomText.setText(HomeCenterState.getInstance().getGroupsById().get(device.getRoomId()).getName());
        // Assumes the device is a `BreachSensor`. Any other model makes this cast throw
        // `ClassCastException`.
        long lastBreached = ((BreachSensor) device).getLastBreached();

        // Zero or a negative value means there is no breach time, so "-" is shown. For example,
        // with a current time of 1000 and `lastBreached` of 940, `formatDuration` receives 60.
        if (lastBreached > 0) {
            timeText.setText(ChangeNotifier.formatDuration(ChangeNotifier.now() - lastBreached));
        } else {
            timeText.setText("-");
        }
    }

    /**
     * Plain holder for the row views of one sensor. It carries a `valueText` field that the widget
     * fields above do not have.
     */
    public static class SensorViewHolder {
        public TextView nameText;
        public TextView roomText;
        public TextView valueText;
        public TextView timeText;
        public ImageView icon;
    }

    @Override
    public int getItemId() {
        // Uses `device` when loaded; otherwise falls back to `deviceId`, which is 0 until
        // `update` finds a breached sensor.
        return device != null ? device.getId() : deviceId;
    }
}
