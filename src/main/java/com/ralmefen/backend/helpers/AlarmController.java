/*
 * Arms, disarms, triggers and stops the alarm of Home Center devices, and opens the alarm dialogs.
 * The static part sends the device commands through the ApiClient: arming is the setArmed action
 * with 1 (0 disarms), followed by the user's PIN when one was entered (when the Home Center asks
 * for it, the fingerprint-or-PIN dialog gets it first), one command per armable
 * device, and the caller's callback hears once: success when every device accepted, or the first
 * failure. When the caller gives no callback, a failed arm goes to the activity's dialog manager
 * (this class's instance), which shows the conditions that kept the devices from arming. The
 * instance part is the dialog manager: the app supplies the dialogs by overriding the show hooks,
 * and the alarm state of the home (App2.getAlarmState / getAlarmModel): armed, breached, since
 * when, the arm and breach history, with listeners told of each change.
 */
package com.ralmefen.backend.helpers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.alarm.serialization.ArmResponse;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.BaseListAdapter;
import com.ralmefen.backend.customViews.dialogSelection.MultiSelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionListener;
import com.ralmefen.backend.customViews.dialogSelection.combined.SelectionColumn;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.AlarmEvent;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AlarmController {

    /**
     * A room or section whose alarm devices can be summarised.
     */
    public interface Listener {
        DeviceQuery.DeviceStatus getDeviceStatus(DeviceQuery query);
    }

    /**
     * An item the arm/disarm selector can pick; the selected devices are armed or disarmed.
     */
    public interface ControlItem {
    }

    public interface AlarmListener {
        void onAlarmChange(ArrayList<AlarmEvent> alarmHistory, ArrayList<AlarmDevice2> alarmDevices);
    }

    protected final App2 context;

    public AlarmController(App2 context) {
        this.context = context;
    }

    // ------------------------------------------------------------------ commands

    public static void arm(App2 activity, Device device, String pin, ApiCallback callback) {
        arm(activity, Collections.singletonList(device), pin, callback);
    }

    public static void arm(final App2 activity, final List<Device> devices, String pin, ApiCallback callback) {
        if (pin == null && isPinAsked()) {
            final ApiCallback given = callback;
            activity.getDialogManager().showFingerprintOrPin(devices, new ArrayList<Room>(), true, new PinStep() {
                @Override
                public void onSuccess(String pin) {
                    arm(activity, devices, pin, given);
                }
            });
            return;
        }
        if (callback == null) {
            callback = new AlarmArmer(activity.getDialogManager(), true, devices, null, pin).createCallback();
        }
        send(armableDevices(devices), "setArmed", pin, callback, "1");
    }

    public static void disarm(App2 activity, Device device, ApiCallback callback) {
        disarm(activity, Collections.singletonList(device), callback);
    }

    public static void disarm(App2 activity, final List<Device> devices, final ApiCallback callback) {
        if (isPinAsked()) {
            activity.getDialogManager().showFingerprintOrPin(devices, new ArrayList<Room>(), true, new PinStep() {
                @Override
                public void onSuccess(String pin) {
                    send(armableDevices(devices), "setArmed", pin, callback, "0");
                }
            });
            return;
        }
        send(armableDevices(devices), "setArmed", null, callback, "0");
    }

    /**
     * The Home Center asks for the user's PIN (or the fingerprint that stands for it) before the
     * alarm is armed or disarmed.
     */
    private static boolean isPinAsked() {
        return HomeCenterState.getInstance().getSettings() != null
                && Boolean.TRUE.equals(HomeCenterState.getInstance().getSettings().getUseOptionalPin());
    }

    /**
     * Goes on with the PIN the Home Center accepted; a PIN dialog closed without one stops the
     * action.
     */
    private abstract static class PinStep implements ApiCallback<String, ApiError> {
        @Override
        public void onFailure(ApiError error) {
        }
    }

    /**
     * Arms the devices whatever the state of their arming conditions.
     */
    public static void forceArm(List<Device> devices, String pin) {
        send(armableDevices(devices), "forceArm", pin, null);
    }

    /**
     * Sets the alarm device with this id into alarm.
     */
    public static void triggerAlarm(App2 activity, Integer alarmId, ApiCallback callback) {
        send(Collections.singletonList(alarmId), "setAlarm", null, callback, "true");
    }

    /**
     * Stops the sounding alarm; the controller turns off every alarm at once, so the breached
     * device only tells which alarm the user answered.
     */
    public static void stopAlarm(App2 activity, AlarmDevice2 alarm, ApiCallback callback) {
        send(Collections.singletonList(1), "turnOffAlarmFrame", null, callback);
    }

    private static List<Integer> armableDevices(List<Device> devices) {
        List<Integer> ids = new ArrayList<>();
        for (Device device : devices) {
            if (device != null && device.isArmable()) {
                ids.add(device.getId());
            }
        }
        return ids;
    }

    /**
     * One command per device id; the callback, when given, hears once.
     */
    private static void send(List<Integer> deviceIds, String action, String pin, final ApiCallback callback, String... args) {
        List<String> arguments = new ArrayList<>();
        Collections.addAll(arguments, args);
        if (pin != null) {
            arguments.add(pin);
        }
        String[] argumentArray = arguments.toArray(new String[0]);
        ApiClient api = ServiceLocator.getInstance().getApiClient();
        if (callback == null) {
            for (Integer id : deviceIds) {
                api.execute(new DeviceCommand(id, action, argumentArray));
            }
            return;
        }
        if (deviceIds.isEmpty()) {
            callback.onSuccess("");
            return;
        }
        final int[] pending = {deviceIds.size()};
        final boolean[] failed = {false};
        for (Integer id : deviceIds) {
            api.execute(new DeviceCommand(id, action, argumentArray), new ApiCallback<Object, ApiError>() {
                @Override
                public void onSuccess(Object result) {
                    if (!failed[0] && --pending[0] == 0) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    if (!failed[0]) {
                        failed[0] = true;
                        callback.onFailure(error);
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------ state

    public static boolean containsArmableDevices(List<Device> devices) {
        for (Device device : devices) {
            if (device != null && device.isArmable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The arm slider is shown while at least one device can take an arm command: armable and not
     * dead.
     */
    public static boolean shouldShowSeekBar(List<Device> devices) {
        for (Device device : devices) {
            if (device != null && device.isArmable() && !device.isDead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The summary of the picked devices, as for a room.
     */
    public static DeviceQuery.DeviceStatus getControlState(DeviceQuery query, List<ControlItem> items) {
        ArrayList<Device> devices = new ArrayList<>();
        for (ControlItem item : items) {
            if (item instanceof Device) {
                devices.add((Device) item);
            }
        }
        return query.summarizeDevices(devices);
    }

    public static String getAlarmStatusText(DeviceQuery.DeviceStatus status) {
        int text;
        if (status.flagged) {
            text = AppResources.StringRes.breached;
        } else if (status.level == DeviceQuery.SummaryLevel.ALL) {
            text = AppResources.StringRes.armed;
        } else if (status.level == DeviceQuery.SummaryLevel.SOME) {
            text = AppResources.StringRes.partially_armed;
        } else {
            text = AppResources.StringRes.disarmed;
        }
        return BaseApplication.getContext().getString(text);
    }

    /**
     * Shows the bundled alarm scene icon, its big variant in a header.
     */
    public static void showIcon(Resources resources, ImageView icon, Boolean useHeader, Integer sceneId) {
        String name = Boolean.TRUE.equals(useHeader) ? "scena_big" : "scena";
        int id = resources.getIdentifier(name, "drawable", BaseApplication.getContext().getPackageName());
        icon.setImageResource(id != 0 ? id : AppResources.Drawables.nieznane);
    }

    // ------------------------------------------------------------------ alarm state of the home

    /** Whether any alarm device of the home is armed. */
    public boolean armed;
    /** Whether an armed alarm device is in alarm. */
    public boolean breached;
    /** When the alarm was armed, in seconds as ChangeNotifier.now(); 0 while disarmed. */
    public long armedTime;
    /** The alarm device that the alarm page's button sets into alarm. */
    public Integer alarmId;
    /** The arm and breach changes seen since the app started, newest first. */
    public final ArrayList<BaseListAdapter.ListItem> history = new ArrayList<>();
    private final ArrayList<AlarmListener> alarmListeners = new ArrayList<>();
    private final SparseArray<boolean[]> lastStates = new SparseArray<>();

    public void addListener(AlarmListener listener) {
        if (!alarmListeners.contains(listener)) alarmListeners.add(listener);
    }

    public void removeListener(AlarmListener listener) {
        alarmListeners.remove(listener);
    }

    /**
     * Reads the alarm devices of the loaded home into the state, records each arm or breach change
     * in the history and tells the listeners when something changed; the counter, when given,
     * shows the seconds left before the coming arm or alarm. Returns where the alarm stands.
     */
    public DeviceQuery.AlarmState loadAlarmState(TextView counter) {
        ArrayList<AlarmDevice2> devices = new ArrayList<>();
        SparseArray<Device> all = HomeCenterState.getInstance().getPluginsById();
        boolean anyArmed = false, anyBreached = false, changed = false;
        Integer firstId = null;
        long now = ChangeNotifier.now();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (!(all.valueAt(i) instanceof AlarmDevice2)) continue;
            AlarmDevice2 device = (AlarmDevice2) all.valueAt(i);
            devices.add(device);
            if (firstId == null || device.getId() < firstId) firstId = device.getId();
            boolean[] state = {device.isArmed(), device.isAlarmOn()};
            anyArmed |= state[0];
            anyBreached |= state[0] && state[1];
            boolean[] last = lastStates.get(device.getId());
            if (last != null && last[0] != state[0]) {
                addHistory(device.getId(), "armed", state[0], now);
            }
            if (last != null && last[1] != state[1]) {
                addHistory(device.getId(), "ralmefenAlarm", state[1], now);
            }
            changed |= last == null || last[0] != state[0] || last[1] != state[1];
            lastStates.put(device.getId(), state);
        }
        if (anyArmed && !armed) armedTime = now;
        if (!anyArmed) armedTime = 0;
        armed = anyArmed;
        breached = anyBreached;
        alarmId = firstId;
        DeviceQuery query = HomeCenterState.getInstance().getApiClient();
        DeviceQuery.AlarmState alarmState = query.getAlarmState();
        if (counter != null) {
            long until = alarmState == DeviceQuery.AlarmState.TO_ALARM ? query.getLatestAlarmTime()
                    : alarmState == DeviceQuery.AlarmState.TO_ARM ? query.getLatestArmTime() : 0;
            counter.setText(until > now ? String.valueOf(until - now) : "");
        }
        if (changed) {
            for (AlarmListener listener : new ArrayList<>(alarmListeners)) {
                listener.onAlarmChange(new ArrayList<AlarmEvent>(castHistory()), devices);
            }
        }
        return alarmState;
    }

    private void addHistory(Integer deviceId, String property, boolean value, long now) {
        AlarmEvent event = new AlarmEvent();
        event.type = AlarmEvent.EventType.DEVICE;
        event.objectId = deviceId;
        event.property = property;
        event.value = value;
        event.timestamp = now;
        history.add(0, event);
    }

    private List<AlarmEvent> castHistory() {
        List<AlarmEvent> events = new ArrayList<>();
        for (BaseListAdapter.ListItem item : history) events.add((AlarmEvent) item);
        return events;
    }

    /**
     * The names of the rooms whose armed alarm devices are in alarm, joined by commas.
     */
    public String getAlarmRoomsText() {
        StringBuilder text = new StringBuilder();
        SparseArray<Device> all = HomeCenterState.getInstance().getPluginsById();
        List<Integer> rooms = new ArrayList<>();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (!(all.valueAt(i) instanceof AlarmDevice2)) continue;
            AlarmDevice2 device = (AlarmDevice2) all.valueAt(i);
            Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId());
            if (device.isArmed() && device.isAlarmOn() && room != null && !rooms.contains(device.getRoomId())) {
                rooms.add(device.getRoomId());
                text.append(text.length() > 0 ? ", " : "").append(room.getName());
            }
        }
        return text.toString();
    }

    /**
     * A PIN-protected scene started while the alarm allows it goes through the scene dialog, which
     * asks for the PIN.
     */
    public void startProtectedScene(Scene scene) {
        showSceneDialog(scene);
    }

    // ------------------------------------------------------------------ arm response

    /**
     * The controller's answer to a refused arm, or null when the text is not such an answer.
     */
    public static ArmResponse parseArmResponse(String response) {
        if (response == null) {
            return null;
        }
        try {
            return JsonMapper.getInstance().fromJson(response, ArmResponse.class);
        } catch (RuntimeException e) {
            BaseApplication.logException(e);
            return null;
        }
    }

    /**
     * The arm response carries its conditions as JSON, either as an object or encoded once more
     * as a JSON string; both come back as the JSON text of the object.
     */
    public static String messageToJson(String message) {
        if (message == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(message);
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                return element.getAsString();
            }
            return element.toString();
        } catch (RuntimeException e) {
            return message;
        }
    }

    /**
     * A refused arm: the message lists the conditions that kept the devices from arming, shown
     * with a button that arms them anyway.
     */
    public void onArmResult(List<Device> devices, List<Room> rooms, String message, String pin, boolean isPinAllowed) {
        showAlarmConditions(devices, rooms, pin, message, isPinAllowed);
    }

    // ------------------------------------------------------------------ dialogs

    public abstract void showAlarmDialog(AlarmDevice2 device);

    public abstract void showSceneDialog(Scene scene);

    public abstract void showSelection(String title, List<SelectionItem> items, int selectedIndex, SelectionListener listener);

    public abstract void showSelectionWithIcon(Drawable icon, String title, String subtitle, List<SelectionItem> items, List<Integer> selectedItems, MultiSelectionListener listener);

    public abstract void showDoubleSelection(String title, SelectionColumn first, SelectionColumn second, SelectionListener listener);

    public abstract void showFingerprintOrPin(List<Device> devices, List<Room> rooms, boolean isPinAllowed, ApiCallback<String, ApiError> listener);

    public abstract void showFingerprintPin();

    public abstract void showAlarmConditions(List<Device> devices, List<Room> rooms, String pin, String message, boolean isPinAllowed);

    public abstract void showSetAppPin();

    public abstract void showCheckAppPin();
}
