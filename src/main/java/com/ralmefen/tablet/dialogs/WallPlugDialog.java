/*
 * Shows a wall plug with its room, an on/off slide, its icon, current power with a rising or
 * falling arrow, and hourly to monthly consumption. Setup fills the views from the device, wires
 * the icon and the slide to toggle it, and fetches consumption from the API for this device's id.
 * onDevicesUpdated refreshes the shown value whenever this device appears among the changed ids.
 * Every toggle and refresh goes through setValue, which also drives the arrow by comparing each
 * power reading with the previous one kept in lastConsumption.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.ApiManager;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.EnergyConsumption;
import com.ralmefen.dispatch.requests.ConsumptionRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.tablet.Contracts.ScreenController;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.ControlBinarySlideAttrs;

import java.util.List;

public class WallPlugDialog extends DeviceDialogBase implements ScreenController {

    private TextView roomText;
    private TextView instantConsumptionText;
    private TextView hourlyConsumptionText;
    private TextView dailyConsumptionText;
    private TextView weeklyConsumptionText;
    private TextView monthlyConsumptionText;
    private ControlBinarySlideAttrs onOffSlide;
    private ImageView iconView;
    /**
     * Previous power reading; because it starts at 0.0, the first positive reading shows the
     * rising arrow.
     */
    private Double lastConsumption = 0.0;
    private ImageView currentValueArrow;

    /**
     * Last on/off value passed to setValue; the slide is checked when the value is above zero.
     */
    private int value;

    public WallPlugDialog(App2 instance, DialogController parentController, Device dev) {
        super(instance, parentController,dev);
    }

    @Override
    public void onDevicesUpdated(List<Integer> ids) {
        // ids lists the devices that changed; changes to other devices are ignored.
        if (ids.contains(device.getId())) {
            setValue(device.getValue());
        }
    }

    @Override
    protected void initViews() {

        super.setLayout(R.layout.dialog_wall_plug);

        roomText = (TextView) findViewById(R.id.roomText);
        instantConsumptionText = (TextView) findViewById(R.id.instantConsumptionText);
        hourlyConsumptionText = (TextView) findViewById(R.id.hourlyConsumptionText);
        dailyConsumptionText = (TextView) findViewById(R.id.dailyConsumptionText);
        weeklyConsumptionText = (TextView) findViewById(R.id.weeklyConsumptionText);
        monthlyConsumptionText = (TextView) findViewById(R.id.monthlyConsumptionText);
        onOffSlide = (ControlBinarySlideAttrs) findViewById(R.id.onOffSlide);
        iconView = (ImageView) findViewById(R.id.iconView);
        currentValueArrow = (ImageView) findViewById(R.id.currentValueArrow);
    }

    @Override
    protected void setup() {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, AnalyticsAction.WALL_PLUG_VIEW_ENTERED, "");
        super.setup();
        // The title view may be missing from the layout, so the name is set only when the view is
        // found.
        TextView titleText = (TextView) container.findViewById(R.id.dialogTitle);
        if (titleText != null) {
            titleText.setText(device.getName());
        }

        this.value = device.getValue();

        setValue(value);

        if (device == null)
            return;
        // Both the icon and the slide call toggleDevice, so the slide's new checked state is never
        // read.
        iconView.setOnClickListener(this::onIconClick);
        onOffSlide.setOnCheckedChangeListener(this::onSwitchChanged);
        roomText.setText(device.getRoom().getName());
        getData();
    }

    private void onIconClick(View view) {
        toggleDevice();
    }

    private void onSwitchChanged(Boolean on) {
        toggleDevice();
    }

    private void toggleDevice() {
        // The shown value flips from the device's current state before the command is sent: an on
        // device shows 0 and an off one shows 1.
        setValue(device.isOn() ? 0 : 1);
        setSwitchState(device.isOn());
    }

    private void setValue(int value) {
        this.value = value;
        refreshIcon();
        if (onOffSlide != null)
            onOffSlide.setChecked(value > 0);
        instantConsumptionText.setText(device.getPowerText());
        updateConsumptionArrow(device.getPower());
    }

    private void refreshIcon() {
        // Icons that carry their own drawable are shown as they are; otherwise the plug icon is
        // chosen for the device cast to BinarySwitchDevice, so the device must be one.
        if (device.getIcon() instanceof CustomIcon) {
            iconView.setImageDrawable(device.getIcon().getDrawable());
        } else {
            IconDevice.setPlugIcon(getContext(), (BinarySwitchDevice) device, iconView);
        }
    }

    private void updateConsumptionArrow(Double recentConsumption) {
        // Returns early when either reading is null or the power is unchanged, leaving both the
        // arrow and lastConsumption as they were.
        if (lastConsumption == null || recentConsumption == null || recentConsumption.equals(lastConsumption)) {
            return;
        }
        // Example: with last 0.0 and recent 12.5, the high icon shows and 12.5 is stored; a later
        // 3.0 shows the low icon; a later 0.0 sets the low icon, then hides the arrow and stores
        // 0.0.
        if (Double.compare(recentConsumption, lastConsumption) == 1) {
            currentValueArrow.setImageResource(R.drawable.highconsumption_icon);
        } else {
            currentValueArrow.setImageResource(R.drawable.lowconsumption_icon);
        }
        currentValueArrow.setVisibility(View.VISIBLE);

        if (recentConsumption == 0.0) {
            currentValueArrow.setVisibility(View.GONE);
        }
        lastConsumption = recentConsumption;
    }

    private void getData() {
        // Requests consumption for this single device only, by its id.
        Integer[] deviceId = {device.getId()};
        ConsumptionRequest request = new ConsumptionRequest(ConsumptionRequest.Type.DEVICES, deviceId);
        ApiCallback callback = new ApiCallback() {

            @Override
            public void onSuccess(Object obj) {
                updateConsumption((List<EnergyConsumption>) obj);
            }

            @Override
            public void onFailure(Object error) {
                onError((ApiError) error);
            }

            public void updateConsumption(List<EnergyConsumption> results) {
                // Only the first entry of the result list is read, matching the single id that was
                // requested.
                EnergyConsumption result = results.get(0);
                instantConsumptionText.setText(device.getPowerText());
                hourlyConsumptionText.setText(result.getPowerHourText());
                dailyConsumptionText.setText(result.getPowerDayText());
                weeklyConsumptionText.setText(result.getPowerWeekText());
                monthlyConsumptionText.setText(result.getPowerMonthText());
            }

            public void onError(ApiError error) {
            }
        };

        ApiManager.getInstance().getApiClient().execute(request, callback);
    }

    private void setSwitchState(boolean state) {
        // state is the device's current on flag passed from toggleDevice, so true turns the plug
        // off and false turns it on.
        if (state) {
            ((BinarySwitchDevice) device).turnOff();
        } else {
            ((BinarySwitchDevice) device).turnOn();
        }
    }

    @Override
    protected String getReadableName() {
        return "WallPlug (Dialog)";
    }
}
