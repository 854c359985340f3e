/*
 * Dialog for arming the alarm for chosen sensors or rooms, listing the arm conditions the
 * controller returns. The constructor stores the pin, sensors and rooms. The subclass's initViews
 * creates the views, adapter and condition list, setup wires the buttons and header, and then the
 * first conditions message is shown. An arm attempt shows a progress view; success closes the
 * dialog, and a response error parses the body and shows the conditions again. While attached it
 * redraws the list on device updates, and close asks for a refresh of the chosen sensors.
 */
package com.ralmefen.backend.customViews;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.alarm.serialization.ArmResponse;
import com.ralmefen.backend.alarm.serialization.ArmResponseDevice;
import com.ralmefen.backend.alarm.serialization.ArmResponseMessageArmConditions;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.DeviceSlot;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ResponseError;

import java.util.ArrayList;
import java.util.List;

public abstract class ArmDialog extends BaseDialog implements DeviceUpdateListener {
    /**
     * Passed unchanged to both arm and force-arm requests.
     */
    protected String pin = null;

    protected TextView titleText, descriptionText, extraText;
    protected ImageView icon;
    protected Button armButton, forceArmButton;
    protected ListView listView;
    protected BaseListAdapter adapter;
    /**
     * Shared with the adapter and refilled in place, so the adapter sees new items after
     * notifyDataSetChanged.
     */
    protected List<DeviceSlot> conditionList;

    protected LinearLayout progressLayout;

    public ArmDialog(App2 activity, List<Device> chosenSensors, List<Room> rooms, String armConditionsMessage, String pin) {
        super(activity);

        this.pin = pin;
        devices = chosenSensors;
        this.rooms = rooms;

        // initViews must create every view, the adapter and conditionList before setup and
        // handleArmResponse use them.
        initViews();
        setup();
        handleArmResponse(armConditionsMessage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity.getApiManager().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.getApiManager().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void setup() {
        super.setup();

        armButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                armSystem();
            }
        });
        forceArmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                forceArm();
            }
        });

        // A non-null rooms list picks the room header even when sensors are also given; otherwise
        // devices must hold at least one sensor, as both sensor branches read index 0.
        if (rooms != null) {
            if (rooms.size() == 1) {
                setupSingleRoom();
            } else {
                setupMultipleRooms();
            }
        } else {
            if (devices.size() == 1) {
                setupSingleSensor();
            } else {
                setupMultipleSensors();
            }
        }
    }


    protected abstract void initViews();

    protected void setupSingleSensor() {
        Device sensor = devices.get(0);
        titleText.setText(sensor.getName());
        descriptionText.setText(sensor.getDescription(getResources()));
        IconDevice.setIcon(sensor.getIconId(), sensor.getDeviceType(), sensor.getIconState(), icon, activity, false);
    }

    protected void setupMultipleSensors() {
        String sensorsNames = joinSensorNames();

        Device sensor = devices.get(0);
        titleText.setText(activity.getResources().getString(AppResources.StringRes.sensors));
        descriptionText.setText(sensorsNames);
        // Icon id 0 with the first sensor's type and state gives a shared sensor icon.
        IconDevice.setIcon(0, sensor.getDeviceType(), sensor.getIconState(), icon, activity, false);
    }

    protected void setupSingleRoom() {
        Room room = rooms.get(0);
        titleText.setText(room.getName());
        // The section is looked up by the room's section id in the shared home center state.
        Section section = HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId().intValue());
        descriptionText.setText(section.getName());
        Icon.setRoomIcon(room.getIcon(), icon, activity);
    }

    protected void setupMultipleRooms() {
        String roomsNames = joinRoomNames();
        titleText.setText(activity.getResources().getString(AppResources.StringRes.rooms));
        descriptionText.setText(roomsNames);
        Icon.setRoomIcon(0, icon, activity);
    }

    /**
     * Example: rooms A, B and C give "A, B, C", one room gives "A", and no rooms give an empty
     * string.
     */
    private String joinRoomNames() {
        StringBuilder roomsNames = new StringBuilder();
        int i = 0;
        for (Room room : rooms) {
            if (i == rooms.size() - 1) {
                roomsNames.append(room.getName());
            } else {
                roomsNames.append(room.getName() + ", ");
            }
            i++;
        }
        return roomsNames.toString();
    }

    private String joinSensorNames() {
        StringBuilder sensorsNames = new StringBuilder();
        int i = 0;
        for (Device sensor : devices) {
            if (i == devices.size() - 1) {
                sensorsNames.append(sensor.getName());
            } else {
                sensorsNames.append(sensor.getName() + ", ");
            }
            i++;
        }
        return sensorsNames.toString();
    }

    protected void armSystem() {
        // Progress replaces the list until showArmConditions swaps them back 250 ms after new
        // conditions arrive.
        progressLayout.setVisibility(VISIBLE);
        listView.setVisibility(GONE);

        AlarmController.arm(activity, devices, pin, new ApiCallback() {
            public void handleSuccess(String message) {
                ArmDialog.this.close();
            }

            public void handleFailure(ApiError apiError) {
                // Only a ResponseError carries a body to parse; any other failure swaps the
                // progress view back to the list.
                if (apiError instanceof ResponseError) {
                    handleArmResponse(apiError.getResponseBody());
                } else {
                    progressLayout.setVisibility(GONE);
                    listView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onSuccess(Object object) {
                handleSuccess((String) object);
            }

            @Override
            public void onFailure(Object object) {
                handleFailure((ApiError) object);
            }
        });
    }

    /**
     * Sent without a callback, so the dialog stays open and the progress view is not shown.
     */
    protected void forceArm() {
        BaseApplication.ignoreHcTag("FORCE ARM onAlarmButtonSkipAndArmClicked");
        AlarmController.forceArm(devices, pin);
        BaseApplication.ignoreHcTag("FORCE ARM onAlarmButtonSkipAndArmClicked");
    }

    protected void handleArmResponse(String armConditionsMessage) {
        // Parsed in two steps: the outer response first, then its message converted to JSON and
        // mapped to the conditions. A null response changes nothing on screen.
        ArmResponse armResponse = AlarmController.parseArmResponse(armConditionsMessage);
        if (armResponse != null) {
            String answerMessage = AlarmController.messageToJson(armResponse.message);
            ArmResponseMessageArmConditions conditions = JsonMapper.getInstance().fromJson(answerMessage, ArmResponseMessageArmConditions.class);
            showArmConditions(conditions);
        }
    }

    private void showArmConditions(ArmResponseMessageArmConditions conditions) {
        conditionList.clear();
        boolean allConditionsMet = true;
        // Each condition id is looked up as a device, and its state is found in the alarm device's
        // conditionStates.
        for (ArmResponseDevice device : conditions.devices) {
            ArrayList<AlarmDevice2.State> conditionStates = ((AlarmDevice2) HomeCenterState.getInstance().getPluginsById().get(device.id.intValue())).properties.conditionStates;

            for (Integer condition : device.conditions) {
                DeviceSlot conditionItem = new DeviceSlot();
                conditionItem.device = HomeCenterState.getInstance().getPluginsById().get(condition.intValue());
                conditionItem.state = findCondition(conditionStates, condition);
                conditionList.add(conditionItem);
                if (!HomeCenterState.getInstance().getApiClient().matchesType(conditionItem.device, 10)) {
                    allConditionsMet = false;
                }
            }
        }

        // Any unmet condition keeps the arm button shown; the hooks below let subclasses react to
        // either case.
        if (allConditionsMet) {
            armButton.setVisibility(GONE);
            onAllConditionsMet();
        } else {
            armButton.setVisibility(VISIBLE);
            onConditionsNotMet();
        }

        adapter.notifyDataSetChanged();
        // The swap back from progress to list waits 250 ms after the adapter is notified.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(GONE);
                listView.setVisibility(VISIBLE);
            }
        }, 250);
    }

    /**
     * Empty hooks that subclasses override.
     */
    public void onAllConditionsMet() {
    }

    public void onConditionsNotMet() {
    }

    /**
     * Linear search by condition id; returns null when no state matches, and the slot then holds a
     * null state.
     */
    private AlarmDevice2.State findCondition(ArrayList<AlarmDevice2.State> conditionStates, Integer condition) {
        for (AlarmDevice2.State conditionState : conditionStates) {
            if (conditionState.conditionId.equals(condition)) {
                return conditionState;
            }
        }
        return null;
    }

    @Override
    public void onDevicesUpdated(List<Integer> deviceIds) {
        BaseApplication.ignoreHcTag("on refresh device base dialog alarm...");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {
        super.close();
        List<Integer> list = new ArrayList<>();
        for(Device device: devices) {
            list.add(device.getId());
        }
        activity.getApiManager().requestRefresh(list);
    }
}
